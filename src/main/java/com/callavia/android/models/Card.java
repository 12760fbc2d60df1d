package com.callavia.android.models;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;

/** One asset of a block: an article, a video or a banner slot. */
public class Card implements Serializable {
	public String uuid;
	public String title;
	public String type;
	public String asset_type;
	public String url;
	public String resource_url;
	public String thumbnail;
	public String source;
	public String flags;
	public String summary;
	public String keywords;
	public String pubDate;
	public int seekTo;

	public String getProvider() {
		// Same rule as ArticleString.getProvider.
		if (resource_url != null && resource_url.contains("field59"))
			return "field59";
		return "BLOX";
	}

	/** The publication date as "Dec 15, 2026 10:00 AM", or "" when it does not parse. */
	public String getTimeStamp() {
		try {
			SimpleDateFormat in = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
			return new SimpleDateFormat("MMM d, yyyy h:mm a", Locale.getDefault()).format(in.parse(pubDate));
		} catch (Exception e) {
			return "";
		}
	}
}
