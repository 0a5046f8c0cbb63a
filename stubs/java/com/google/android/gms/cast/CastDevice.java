package com.google.android.gms.cast;

/** Plain stand-in for the Google Cast SDK (play-services-cast-framework, served only as an AAR): a receiver device. None is ever found here. */
public class CastDevice {
}
