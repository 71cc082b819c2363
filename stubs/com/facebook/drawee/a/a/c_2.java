package com.facebook.drawee.a.a;

import android.net.Uri;

/**
 * Stand-in for the image library's controller builder (shrunk name). The controller that c()
 * builds is the builder itself, holding the image's URI; SimpleDraweeView loads it.
 */
public class c_2 {
    public Uri uri;

    public c_2 a(Uri request) {
        uri = request;
        return this;
    }

    /** The stand-in shows still images only, so there is no animation to play. */
    public c_2 a(boolean autoPlayAnimations) {
        return this;
    }

    /** The stand-in keeps nothing of the previous controller. */
    public c_2 a(c_2 oldController) {
        return this;
    }

    public c_2 c() {
        return this;
    }
}
