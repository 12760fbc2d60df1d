package com.callavia.android.models;

/** One block of an article's content: a paragraph, an image or an embedded asset. */
public class Content {
	public String type;
	public String content;
	public Properties properties;

	public static class Properties {
		public String asset_id;
	}
}
