package com.google.android.gms.common;

import android.app.PendingIntent;

/** Stand-in for Google Play services (sign-in service): a failed connection and its resolution. */
public class ConnectionResult {
    private final PendingIntent resolution;

    public ConnectionResult(PendingIntent resolution) {
        this.resolution = resolution;
    }

    public boolean hasResolution() {
        return resolution != null;
    }

    public PendingIntent getResolution() {
        return resolution;
    }
}
