package com.google.android.gms.common.api;

/** Plain stand-in for the Google Play services API (served only as an AAR): a request result. */
public interface Result {
	Status getStatus();
}
