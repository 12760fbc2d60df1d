/*
 * Holds the banner's display strings and optional schedule; isValid demands a non-empty url and
 * text, and isActive checks the schedule entries against the current time.
 */
package com.callavia.android.models;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The live video banner of the configuration's alert_banner. With a loaded schedule it is active
 * only while one of its instances runs.
 */
public class AlertBanner {
	public String url;
	public String feed;
	public String text;
	public String label_text;
	public String color;
	public String label_color;
	public String background;
	public List<Schedule> scheduleList;

	public static class Schedule {
		public String title;
		public String start;
		public String end;

		boolean isRunning(Date now) {
			// Entries need UTC times with a literal trailing Z.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			try {
				// Start is inclusive and end exclusive; a null or unparseable time makes the entry
				// never run.
				return !now.before(format.parse(start)) && now.before(format.parse(end));
			} catch (ParseException | NullPointerException e) {
				return false;
			}
		}
	}

	public boolean isValid() {
		return url != null && !url.isEmpty() && text != null && !text.isEmpty();
	}

	public boolean isActive() {
		// An empty list, unlike null, leaves the banner inactive.
		if (scheduleList == null)
			return true;

		Date now = new Date();
		for (Schedule schedule : scheduleList) {
			if (schedule.isRunning(now))
				return true;
		}
		return false;
	}
}
