package com.peldavo.nplayer.net;

/**
 * Plain stand-in for the native UPnP AVTransport control point (a remote renderer). Without a device on the
 * network nothing is controlled: load reports an error status, times stay 0.
 */
public class UPnPControlPoint {
	public static class Status {
		public static final int UPNP_TRANSPORT_STATUS_UNKNOWN = 0;
		public static final int UPNP_TRANSPORT_STATUS_OK = 1;
		public static final int UPNP_TRANSPORT_STATUS_ERROR_OCCURRED = 2;
		public static final int UPNP_TRANSPORT_STATUS_VENDER = 3;
	}

	public static class State {
		public static final int UPNP_TRANSPORT_STATE_UNKNOWN = 0;
		public static final int UPNP_TRANSPORT_STATE_PLAYING = 1;
		public static final int UPNP_TRANSPORT_STATE_PAUSED_PLAYBACK = 2;
		public static final int UPNP_TRANSPORT_STATE_STOPPED = 3;
	}

	public interface OnUPnPControlPointListener {
		void onTransportStatusChanged(UPnPControlPoint controlPoint, int status);

		void onTransportStateChanged(UPnPControlPoint controlPoint, int state);

		void onEndOfMedia(UPnPControlPoint controlPoint);

		void onCurrentTrackDurationChanged(UPnPControlPoint controlPoint, double duration);
	}

	private final OnUPnPControlPointListener mListener;

	public UPnPControlPoint(UPnPDevice device, OnUPnPControlPointListener listener) {
		mListener = listener;
	}

	public void load(String title, String url, String subtitleUrl) {
		if (mListener != null) mListener.onTransportStatusChanged(this, Status.UPNP_TRANSPORT_STATUS_ERROR_OCCURRED);
	}

	public void play() {
	}

	public void pause() {
	}

	public void stop() {
	}

	public void release() {
	}

	public void seek(double sec) {
	}

	public double getDuration() {
		return 0;
	}

	public double getCurrentTime() {
		return 0;
	}
}
