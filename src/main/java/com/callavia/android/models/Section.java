/*
 * Groups four optional element wrappers of one section; unset ones stay null.
 */
package com.callavia.android.models;

public class Section {
	public AssetFeedElement assetFeedElement;
	public TopicsElement topicsElement;
	public MoreLinksElement moreLinksElement;
	public PinnedContentElement pinnedContentElement;
}
