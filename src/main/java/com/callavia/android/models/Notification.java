/*
 * Notification topics, each with an id, a title and a checked flag.
 */
package com.callavia.android.models;

import java.util.List;

public class Notification {
	public List<Topic> topics;

	public static class Topic {
		public String id;
		public String title;
		public boolean isChecked;
	}
}
