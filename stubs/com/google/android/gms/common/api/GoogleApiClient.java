package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for Google Play services (sign-in service): connects to the device's first Google
 * account in AccountManager. Without one the connection fails, and its resolution is the
 * add-account settings screen. Callbacks arrive on the main thread.
 */
public class GoogleApiClient {
    private final Context context;
    private final ConnectionCallbacks connectionCallbacks;
    private final OnConnectionFailedListener connectionFailedListener;
    private Account account;

    GoogleApiClient(Builder builder) {
        context = builder.context;
        connectionCallbacks = builder.connectionCallbacks;
        connectionFailedListener = builder.connectionFailedListener;
    }

    /** The connected account, or null. */
    public Account getAccount() {
        return account;
    }

    public boolean isConnected() {
        return account != null;
    }

    public void connect() {
        Handler mainThread = new Handler(Looper.getMainLooper());
        Account[] accounts = AccountManager.get(context).getAccountsByType(GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
        if (accounts.length > 0) {
            // The account, and with it isConnected(), is set before onConnected runs. The real
            // client reports being connected only when its asynchronous connection completes.
            account = accounts[0];
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    connectionCallbacks.onConnected(null);
                }
            });
            return;
        }
        Intent addAccount = new Intent(Settings.ACTION_ADD_ACCOUNT)
                .putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[] {GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE});
        final ConnectionResult result = new ConnectionResult(
                PendingIntent.getActivity(context, 0, addAccount, PendingIntent.FLAG_IMMUTABLE));
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                connectionFailedListener.onConnectionFailed(result);
            }
        });
    }

    public void disconnect() {
        account = null;
    }

    public void reconnect() {
        account = null;
        connect();
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private ConnectionCallbacks connectionCallbacks;
        private OnConnectionFailedListener connectionFailedListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            // Each call replaces the earlier callbacks, while the real Builder adds them so that
            // every one registered is notified.
            connectionCallbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            // A later listener replaces the earlier one here. The real Builder keeps them all.
            connectionFailedListener = listener;
            return this;
        }

        /** The stand-in offers its one API whatever is asked. */
        public Builder addApi(Object api) {
            return this;
        }

        /** The stand-in grants every scope. */
        public Builder addScope(String scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
