package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;

import java.io.IOException;

/**
 * Stand-in for Google Play services (sign-in service): a token is the account's auth token for the
 * scope, as AccountManager holds it. Blocks; not for the main thread.
 */
public final class GoogleAuthUtil {
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, Account account, String scope)
            throws IOException, GoogleAuthException {
        try {
            String token = AccountManager.get(context).blockingGetAuthToken(account, scope, true);
            // A token that needs consent ends up here as a plain GoogleAuthException, where Play
            // services throws UserRecoverableAuthException instead.
            if (token == null) {
                throw new GoogleAuthException("No token for " + account.name);
            }
            return token;
        } catch (OperationCanceledException | AuthenticatorException e) {
            throw new GoogleAuthException(e.getMessage());
        }
    }
}
