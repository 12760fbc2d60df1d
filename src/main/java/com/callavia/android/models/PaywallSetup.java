/*
 * Paywall on/off flag with a free_views count; it holds no logic.
 */
package com.callavia.android.models;

public class PaywallSetup {
	public boolean enabled;
	public int free_views;
}
