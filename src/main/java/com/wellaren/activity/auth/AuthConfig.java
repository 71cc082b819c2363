/*
 * Turns an options Bundle into typed fields, each left null when its key is absent, so callers can
 * tell "unset" apart from false. Afterwards the getter resolves a single flag and the setters
 * override one.
 */
package com.wellaren.activity.auth;

import android.content.Context;
import android.os.Bundle;

/**
 * Options of the auth screens, read from an options Bundle under the keys below (AuthActivity's
 * manifest meta-data). An option that is not in the Bundle stays null.
 */
public class AuthConfig {
    private static final String PREFIX = "com.wellaren.activity.auth.AuthConfig.";

    public Integer appLogo;
    public Boolean usernamePasswordLoginEnabled;
    public Boolean emailAsUsername;
    public Integer minPasswordLength;
    public CharSequence loginButtonText;
    public CharSequence signupButtonText;
    public CharSequence loginHelpText;
    public CharSequence createAccountButtonText;
    public Boolean facebookLoginEnabled;
    public CharSequence facebookLoginButtonText;
    public Boolean twitterLoginEnabled;
    public CharSequence twitterLoginButtonText;
    public Boolean googleLoginEnabled;
    public CharSequence googleLoginButtonText;

    /**
     * Every key is PREFIX plus a name, e.g.
     * "com.wellaren.activity.auth.AuthConfig.MIN_PASSWORD_LENGTH". The Bundle must be non-null.
     */
    public static AuthConfig fromBundle(Bundle bundle, Context context) {
        AuthConfig config = new AuthConfig();
        // Casting the result of get() keeps absent keys null. A value of another type, such as a
        // string stored where an Integer is read, throws ClassCastException.
        config.appLogo = (Integer) bundle.get(PREFIX + "APP_LOGO");
        config.usernamePasswordLoginEnabled = (Boolean) bundle.get(PREFIX + "USERNAME_PASSWORD_LOGIN_ENABLED");
        config.emailAsUsername = (Boolean) bundle.get(PREFIX + "EMAIL_AS_USERNAME");
        config.minPasswordLength = (Integer) bundle.get(PREFIX + "MIN_PASSWORD_LENGTH");
        // getCharSequence also gives null for an absent key.
        config.loginButtonText = bundle.getCharSequence(PREFIX + "LOGIN_BUTTON_TEXT");
        config.signupButtonText = bundle.getCharSequence(PREFIX + "SIGNUP_BUTTON_TEXT");
        config.loginHelpText = bundle.getCharSequence(PREFIX + "LOGIN_HELP_TEXT");
        config.createAccountButtonText = bundle.getCharSequence(PREFIX + "CREATE_ACCOUNT_BUTTON_TEXT");
        config.facebookLoginEnabled = (Boolean) bundle.get(PREFIX + "FACEBOOK_LOGIN_ENABLED");
        config.facebookLoginButtonText = bundle.getCharSequence(PREFIX + "FACEBOOK_LOGIN_BUTTON_TEXT");
        config.twitterLoginEnabled = (Boolean) bundle.get(PREFIX + "TWITTER_LOGIN_ENABLED");
        config.twitterLoginButtonText = bundle.getCharSequence(PREFIX + "TWITTER_LOGIN_BUTTON_TEXT");
        config.googleLoginEnabled = (Boolean) bundle.get(PREFIX + "GOOGLE_LOGIN_ENABLED");
        config.googleLoginButtonText = bundle.getCharSequence(PREFIX + "GOOGLE_LOGIN_BUTTON_TEXT");
        return config;
    }

    /**
     * An absent flag and false both read as false.
     */
    public boolean isEmailAsUsername() {
        return emailAsUsername != null && emailAsUsername;
    }

    /**
     * Replaces a possibly null value with an explicit one, so the flag no longer counts as unset.
     */
    public void setFacebookLoginEnabled(boolean enabled) {
        facebookLoginEnabled = enabled;
    }

    public void setTwitterLoginEnabled(boolean enabled) {
        twitterLoginEnabled = enabled;
    }
}
