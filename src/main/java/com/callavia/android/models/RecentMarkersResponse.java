/*
 * A list of markers, each pairing an asset_id with a seconds count.
 */
package com.callavia.android.models;

import java.util.List;

public class RecentMarkersResponse {
	public List<Marker> markers;

	public static class Marker {
		public String asset_id;
		public long seconds;
	}
}
