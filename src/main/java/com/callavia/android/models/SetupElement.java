/*
 * Wraps the setup object that Configuration.setConfiguration copies into the app-wide
 * configuration, parsing its colour strings into ints.
 */
package com.callavia.android.models;

import java.util.Map;

public class SetupElement {
	public Setup setup;

	/** The site-wide settings of a configuration or section file. */
	public static class Setup {
		public int banner_ad_interval;
		public String banner_ad_interval_display;
		public boolean weather_bug;
		public String text_color;
		public String accent_text_color;
		public String nav_bar_color;
		public String block_secondary_color;
		public boolean show_source;
		public String video_ad_unit;
		public String ad_unit;
		public String profile_id;
		/**
		 * Replaces Configuration's map only when non-null.
		 */
		public Map<String, String> flag_colors;
	}
}
