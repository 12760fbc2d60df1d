/*
 * Holds a keyword list of strings and nothing else.
 */
package com.callavia.android.models;

import java.util.List;

public class Tags {
	public List<String> keyword;
}
