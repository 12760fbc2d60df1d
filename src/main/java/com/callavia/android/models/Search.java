/*
 * Search results: a total count and a list of Article items.
 */
package com.callavia.android.models;

import java.util.List;

public class Search {
	public int total;
	public List<Article> items;
}
