/*
 * A preview image's url together with its width and height.
 */
package com.callavia.android.models;

public class PreviewImage {
	public String url;
	public int width;
	public int height;
}
