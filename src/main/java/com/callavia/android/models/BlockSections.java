/*
 * Plain record of a block section's id, title and url.
 */
package com.callavia.android.models;

public class BlockSections {
	public String id;
	public String title;
	public String url;
}
