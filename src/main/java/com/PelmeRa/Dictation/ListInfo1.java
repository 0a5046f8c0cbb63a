/*
 * Same three fields and Parcel layout as ListInfo; writeToParcel and readToParcel must keep the
 * order title, dictationID, state, because the values are read back by position.
 */
package com.PelmeRa.Dictation;

import android.os.Parcel;
import android.os.Parcelable;

class ListInfo1 implements Parcelable {
	String title;
	int dictationID;
	int state;

	public ListInfo1() {
		
	}
	
	public ListInfo1(Parcel in) {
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
	 * Rebuilds entries through the Parcel constructor when a ListInfo1 or an array of them is read
	 * from a Parcel.
	 */
	public static final Parcelable.Creator<ListInfo1> CREATOR = new Parcelable.Creator<ListInfo1>() {
		@Override
		public ListInfo1 createFromParcel(Parcel in) {
			return new ListInfo1(in);
		}

		@Override
		public ListInfo1[] newArray(int size) {
			return new ListInfo1[size];
		}
	};
}
