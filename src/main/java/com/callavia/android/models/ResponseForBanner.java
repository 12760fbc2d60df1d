/*
 * Wraps the breaking_news block list and exposes it through getBreakingNews.
 */
package com.callavia.android.models;

public class ResponseForBanner {
	public AssetFeedElement.BlockList breaking_news;

	public AssetFeedElement.BlockList getBreakingNews() {
		return breaking_news;
	}
}
