package com.peldavo.nplayer.net;

/**
 * Plain stand-in for the UPnP/DLNA renderer device of the native UPnP stack (not available here).
 * Only a scanner creates devices, and the stand-in scanner finds none.
 */
public class UPnPDevice implements IDevice {
	private final String mUdn;
	private final String mFriendlyName;

	public UPnPDevice(String udn, String friendlyName) {
		mUdn = udn;
		mFriendlyName = friendlyName;
	}

	@Override
	public int getDeviceType() {
		return 1;
	}

	@Override
	public String getFriendlyName() {
		return mFriendlyName;
	}

	@Override
	public String getId() {
		return mUdn;
	}

	public String getUdn() {
		return mUdn;
	}

	public String getUpc() {
		return "";
	}
}
