/*
 * Wraps the pinned_content block list, reusing AssetFeedElement's BlockList type.
 */
package com.callavia.android.models;

public class PinnedContentElement {
	public AssetFeedElement.BlockList pinned_content;
}
