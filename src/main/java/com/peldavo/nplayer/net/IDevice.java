package com.peldavo.nplayer.net;

/** A remote playback device: type 1 UPnP renderer, 2 Google Cast receiver. */
public interface IDevice {
	int getDeviceType();

	String getFriendlyName();

	String getId();
}
