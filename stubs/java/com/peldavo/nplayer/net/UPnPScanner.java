package com.peldavo.nplayer.net;

/** Plain stand-in for the native UPnP device scanner: with no UPnP network stack it finds no device. */
public class UPnPScanner {
	public interface OnUPnPScannerListener {
		void onAddDevice(UPnPDevice device);

		void onRemoveDevice(UPnPDevice device);
	}
}
