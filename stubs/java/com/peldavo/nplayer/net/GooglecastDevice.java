package com.peldavo.nplayer.net;

/**
 * Plain stand-in for the Google Cast route wrapper (a Cast receiver device). Only a scanner creates devices,
 * and the stand-in finds none; connect and disconnect do nothing.
 */
public class GooglecastDevice implements IDevice {
	private final String mId;
	private final String mFriendlyName;

	public GooglecastDevice(String id, String friendlyName) {
		mId = id;
		mFriendlyName = friendlyName;
	}

	@Override
	public int getDeviceType() {
		return 2;
	}

	@Override
	public String getFriendlyName() {
		return mFriendlyName;
	}

	@Override
	public String getId() {
		return mId;
	}

	public void connect() {
	}

	public void disconnect() {
	}
}
