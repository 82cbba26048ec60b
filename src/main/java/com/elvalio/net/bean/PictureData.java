/*
 * Parcelable holder for one picture URL, written to and read from a parcel as a single string.
 */
package com.elvalio.net.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 绑定引导页的图片，随Intent传给BoundGuidActivity
 */
public class PictureData implements Parcelable {
	String pic_url;

	protected PictureData(Parcel in) {
		// Must read fields in the same order that writeToParcel writes them; this matters if
		// fields are added.
		pic_url = in.readString();
	}

	public String getPic_url() {
		return pic_url;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(pic_url);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android uses CREATOR to rebuild instances from a parcel, e.g. when one is taken out of an
	 * Intent.
	 */
	public static final Creator<PictureData> CREATOR = new Creator<PictureData>() {
		@Override
		public PictureData createFromParcel(Parcel in) {
			return new PictureData(in);
		}

		@Override
		public PictureData[] newArray(int size) {
			return new PictureData[size];
		}
	};
}
