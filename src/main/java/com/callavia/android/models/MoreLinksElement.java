/*
 * Wraps the more_links list, whose entries are Topics.
 */
package com.callavia.android.models;

import java.util.List;

public class MoreLinksElement {
	public List<Topics> more_links;
}
