/*
 * Plain record of a publication's id and title, with no behaviour.
 */
package com.callavia.android.models;

public class Publication {
	public String id;
	public String title;
}
