/*
 * Carries one track's title, description, url and type between components as a Parcelable whose
 * four strings are written and read back in the order of the constructor's parameters.
 */
package com.sollefen.dosendev;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: its title and description, the url it plays from and its type.
 */
public class AudioItem implements Parcelable {
	public String title;
	public String description;
	public String url;
	public String type;

	public AudioItem(String title, String description, String url, String type) {
		this.title = title;
		this.description = description;
		this.url = url;
		this.type = type;
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			return new AudioItem(in.readString(), in.readString(), in.readString(), in.readString());
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The order here must match createFromParcel, which passes the strings straight to the
		// constructor; swapping two lines would swap those fields on the receiving side.
		out.writeString(title);
		out.writeString(description);
		out.writeString(url);
		out.writeString(type);
	}
}
