/*
 * Shared helpers for the auth screens: long toasts, given as a resource id or as text, and a
 * loading start that is passed on to the host.
 */
package com.wellaren.auth;

import android.app.Fragment;
import android.widget.Toast;

import com.wellaren.activity.auth.AuthOnLoadingListener;

/**
 * Base of the auth screens: toasts, and the host's loading listener, which each screen sets in
 * onAttach.
 */
public class AuthBaseFragment extends Fragment {
    protected AuthOnLoadingListener onLoadingListener;

    protected void showToast(int messageId) {
        showToast(getString(messageId));
    }

    protected void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * onLoadingListener must be set before this runs, or the call throws NullPointerException.
     */
    protected void loadingStart() {
        onLoadingListener.onLoadingStart();
    }
}
