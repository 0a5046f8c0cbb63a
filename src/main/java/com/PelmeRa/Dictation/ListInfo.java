/*
 * One dictation set entry passed between screens as a Parcelable; writeToParcel and readToParcel
 * must keep the same field order, title then dictationID then state, because a Parcel is read back
 * by position.
 */
package com.PelmeRa.Dictation;

import android.os.Parcel;
import android.os.Parcelable;

class ListInfo implements Parcelable {
	String title;
	int dictationID;
	int state;

	public ListInfo() {
		
	}
	
	public ListInfo(Parcel in) {
		readToParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeInt(dictationID);
		dest.writeInt(state);
	}

	private void readToParcel(Parcel in) {
		title = in.readString();
		dictationID = in.readInt();
		state = in.readInt();
	}

	/**
	 * Rebuilds entries through the Parcel constructor, as used when an Intent returns a list of
	 * them.
	 */
	public static final Parcelable.Creator<ListInfo> CREATOR = new Parcelable.Creator<ListInfo>() {
		@Override
		public ListInfo createFromParcel(Parcel in) {
			return new ListInfo(in);
		}

		@Override
		public ListInfo[] newArray(int size) {
			return new ListInfo[size];
		}
	};
}
