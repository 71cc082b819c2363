package com.facebook.imagepipeline.l;

import android.net.Uri;

/** Stand-in for the image library's image request builder (shrunk name): the request is the image's URI. */
public class b_2 {
    private final Uri uri;

    private b_2(Uri uri) {
        this.uri = uri;
    }

    public static b_2 a(Uri uri) {
        return new b_2(uri);
    }

    /** An image of the app's resources, as res:///id. */
    public static b_2 a(int resourceId) {
        return new b_2(Uri.parse("res:///" + resourceId));
    }

    public Uri a() {
        return uri;
    }
}
