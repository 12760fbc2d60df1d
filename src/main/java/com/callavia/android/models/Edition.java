/*
 * Plain record of an edition's ids, date string, title and url.
 */
package com.callavia.android.models;

public class Edition {
	public String id;
	public String pub_id;
	public String date;
	public String title;
	public String url;
}
