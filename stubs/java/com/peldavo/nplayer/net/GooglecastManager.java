package com.peldavo.nplayer.net;

/** Plain stand-in for the Google Cast route scanner (MediaRouter): no Cast receiver is ever found. */
public class GooglecastManager {
	public interface OnCastManagerListener {
		void onAddDevice(GooglecastDevice device);

		void onRemoveDevice(GooglecastDevice device);

		void onRouteSelected(GooglecastDevice device);

		void onRouteChanged(GooglecastDevice device);
	}
}
