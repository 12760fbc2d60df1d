/*
 * A title and url pair that can be passed between components as a Parcelable.
 */
package com.callavia.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/** A section of the site: its title and the url of its section file or web page. */
public class Topics implements Parcelable {
	public String title;
	public String url;

	public Topics(String title, String url) {
		this.title = title;
		this.url = url;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Topics))
			return false;
		Topics other = (Topics) o;
		// Both fields must match, nulls included; FavoritesFragment matches on title alone.
		return Objects.equals(title, other.title) && Objects.equals(url, other.url);
	}

	@Override
	public int hashCode() {
		return Objects.hash(title, url);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order, title then url, must match the read order in createFromParcel.
		dest.writeString(title);
		dest.writeString(url);
	}

	public static final Creator<Topics> CREATOR = new Creator<Topics>() {
		@Override
		public Topics createFromParcel(Parcel in) {
			// Arguments evaluate left to right, so the first string read is the title.
			return new Topics(in.readString(), in.readString());
		}

		@Override
		public Topics[] newArray(int size) {
			return new Topics[size];
		}
	};
}
