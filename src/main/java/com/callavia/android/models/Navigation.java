/*
 * Holds the navigation menu's items as a list of Topics.
 */
package com.callavia.android.models;

import java.util.List;

public class Navigation {
	public List<Topics> items;
}
