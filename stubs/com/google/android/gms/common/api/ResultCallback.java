package com.google.android.gms.common.api;

/** Stand-in for Google Play services (sign-in service): receives the result of a call. */
public interface ResultCallback {
    void onResult(Result result);
}
