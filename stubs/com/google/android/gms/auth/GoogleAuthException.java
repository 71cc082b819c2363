package com.google.android.gms.auth;

/** Stand-in for Google Play services (sign-in service): no token could be had. */
public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
