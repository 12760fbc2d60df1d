package com.callavia.android.models;

import java.util.List;

public class AssetFeedElement {
	public BlockList asset_feed;

	/** The {"blocks": [...]} object of asset_feed, pinned_content and breaking_news. */
	public static class BlockList {
		public List<Block> blocks;

		public List<Block> getBlocks() {
			return blocks;
		}
	}
}
