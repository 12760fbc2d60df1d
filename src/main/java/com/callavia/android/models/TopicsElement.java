/*
 * Wraps a section's topics list, whose entries are Topics.
 */
package com.callavia.android.models;

import java.util.List;

public class TopicsElement {
	public List<Topics> topics;
}
