/*
 * Two boolean feature switches read through getters; both default to false when unset.
 */
package com.callavia.android.models;

public class SiteExpModel {
	public boolean native_endpoint;
	public boolean stories_marketing;

	public boolean useNativeEndpoint() {
		return native_endpoint;
	}

	public boolean showStoriesMarketing() {
		return stories_marketing;
	}
}
