/*
 * Describes one feed row. Its colour getters fall back to the app-wide Configuration values, or to
 * white, when the block sets none. getAudioPlayerCards builds a playback queue by walking the
 * assets circularly from the tapped card. Equality uses only id and style, ignoring cards and
 * colours.
 */
package com.callavia.android.models;

import android.content.Context;
import android.graphics.Color;

import com.google.android.material.shape.CornerFamily;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.callavia.android.utilities.Configuration;
import com.callavia.android.utilities.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** A row of the feed: its style, colours and cards. */
public class Block {
	public String id;
	public String title;
	public String style;
	public String zip_code;
	public String text_color;
	public String background_color;
	public String accent_color;
	public String accent_text_color;
	public String thumb_shape;
	public String ad_size;
	public String video_ad_unit;
	/**
	 * Starts as an empty list rather than null.
	 */
	public List<Card> assets = new ArrayList<>();

	public List<Card> getAssets() {
		return assets;
	}

	public int getTextColor() {
		return text_color != null ? Utility.parseColor(text_color) : Configuration.getInstance().textColor;
	}

	public int getBackgroundColor() {
		// Unlike the text colours, the fallback here is plain white, not a configured value.
		return background_color != null ? Utility.parseColor(background_color) : Color.WHITE;
	}

	public int getAccentColor() {
		// No fallback: a null accent_color goes straight to Utility.parseColor.
		return Utility.parseColor(accent_color);
	}

	public int getAccentTextColor() {
		return accent_text_color != null ? Utility.parseColor(accent_text_color) : Configuration.getInstance().accentTextColor;
	}

	public String getZipcode() {
		return zip_code;
	}

	public String getVideoAdUnit() {
		return video_ad_unit != null ? video_ad_unit : Configuration.getInstance().getVideoAdUnit();
	}

	public ShapeAppearanceModel getThumbShapeAppearanceModel(Context context) {
		// Only "rounded" gives 8dp corners, scaled by screen density, e.g. 8 × 2.0 = 16px;
		// anything else, null included, gives square corners.
		float radius = "rounded".equals(thumb_shape) ? 8 * context.getResources().getDisplayMetrics().density : 0;
		return new ShapeAppearanceModel.Builder().setAllCorners(CornerFamily.ROUNDED, radius).build();
	}

	/** The block's headline cards that carry audio, starting with the tapped one. */
	public List<Card> getAudioPlayerCards(Card card) {
		List<Card> cards = new ArrayList<>();
		int start = assets.indexOf(card);
		// With 4 assets and the tapped card at index 2, this visits 2, 3, 0, 1, so the queue wraps
		// around after the tapped card.
		for (int i = 0; i < assets.size(); i++) {
			Card next = assets.get((start + i) % assets.size());
			// A null asset_type passes; only a missing resource_url, a video or a banner excludes
			// a card.
			if (next.resource_url != null && !"video".equals(next.asset_type) && !"banner".equals(next.asset_type))
				cards.add(next);
		}
		return cards;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Block))
			return false;
		Block other = (Block) o;
		return Objects.equals(id, other.id) && Objects.equals(style, other.style);
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, style);
	}
}
