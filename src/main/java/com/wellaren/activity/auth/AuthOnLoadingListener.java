/*
 * Callback through which a screen makes its host show loading progress.
 */
package com.wellaren.activity.auth;

/** Implemented by the host of the auth screens, which shows progress while a screen loads. */
public interface AuthOnLoadingListener {
    void onLoadingStart();
}
