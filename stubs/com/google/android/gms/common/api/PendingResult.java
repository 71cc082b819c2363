package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services (sign-in service): a call's result to come. The stand-in
 * loads no people, so no result ever arrives.
 */
public class PendingResult {
    public void setResultCallback(ResultCallback callback) {
    }
}
