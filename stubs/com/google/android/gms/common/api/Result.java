package com.google.android.gms.common.api;

/** Stand-in for Google Play services (sign-in service): the result of a call. */
public interface Result {
}
