/*
 * Drives AuthActivity under Robolectric through its login screen, sign-up form, login help and
 * Google sign-in, setting options as manifest meta-data before each start. Steps that need a
 * server start the StandInServer only around themselves. A check made without the server therefore
 * shows that no request was needed, or covers the unreachable-server path. Results are read from
 * toasts, dialogs, view state and the shared LoginManager session.
 */
package com.wellaren.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.how.to.be.saved.R;
import com.sun.net.httpserver.HttpServer;
import com.wellaren.Host;
import com.wellaren.activity.auth.AuthActivity;
import com.wellaren.context.ApplicationContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {
    private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
    private ActivityController<AuthActivity> controller;
    private AuthActivity activity;

    /** Destroyed, so that the login screen leaves the event bus. */
    @After
    public void destroy() {
        // Skipped when a test has already destroyed the activity, so it is never destroyed twice.
        if (!activity.isDestroyed()) {
            controller.destroy();
        }
    }

    /**
     * Options come as key/value pairs; for example, start("MIN_PASSWORD_LENGTH", 1) puts the int 1
     * under "com.wellaren.activity.auth.AuthConfig.MIN_PASSWORD_LENGTH". Booleans go in with
     * putBoolean, and every other value must be an Integer.
     */
    private void start(Object... options) throws Exception {
        PackageManager packageManager = app.getPackageManager();
        // The manifest entry must already carry meta-data, since info.metaData is written to
        // without a null check.
        ActivityInfo info = packageManager.getActivityInfo(new ComponentName(app, AuthActivity.class),
                PackageManager.GET_META_DATA);
        for (int i = 0; i < options.length; i += 2) {
            String key = "com.wellaren.activity.auth.AuthConfig." + options[i];
            if (options[i + 1] instanceof Boolean) {
                info.metaData.putBoolean(key, (Boolean) options[i + 1]);
            } else {
                info.metaData.putInt(key, (Integer) options[i + 1]);
            }
        }
        // The options are registered before the activity is built, because AuthActivity.onCreate
        // reads the meta-data only once.
        shadowOf(packageManager).addOrUpdateActivity(info);
        controller = Robolectric.buildActivity(AuthActivity.class).setup();
        activity = controller.get();
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private void type(int id, String text) {
        this.<EditText>view(id).setText(text);
    }

    /**
     * Idling runs the work the click posted, such as fragment transactions and toasts. The return
     * value is the latest toast of the whole test, so it may come from an earlier click when this
     * one showed none.
     */
    private String click(int id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private LoginFragment loginFragment() {
        // Only valid while the login screen fills the content container; once show has replaced
        // it, the cast fails.
        return (LoginFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void loginScreenShowsTheEnabledOptions() throws Exception {
        // With no options set, the password form and Google are shown, Facebook and Twitter are
        // hidden, and the username field does not ask for an email.
        start();
        assertEquals(View.VISIBLE, view(R.id.auth_login).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.google_login).getVisibility());
        assertEquals(View.GONE, view(R.id.facebook_login).getVisibility());
        assertEquals(View.GONE, view(R.id.twitter_login).getVisibility());
        assertFalse(app.getString(R.string.auth_email_input_hint)
                .equals(this.<TextView>view(R.id.login_username_input).getHint().toString()));
    }

    @Test
    public void loginFormAsksForUsernameThenPasswordThenLogsIn() throws Exception {
        start();
        // The username is checked before the password, and both are checked before any request,
        // since no server is running yet.
        assertEquals(app.getString(R.string.auth_no_username_toast), click(R.id.auth_login_button));
        type(R.id.login_username_input, "alice");
        assertEquals(app.getString(R.string.auth_no_password_toast), click(R.id.auth_login_button));
        HttpServer server = Host.startServer();
        try {
            type(R.id.login_password_input, "wrong");
            // A refused password leads to AuthActivity's "failed" toast and leaves the session
            // null. The test then expects the server to accept "password-alice" and the activity
            // to finish.
            click(R.id.auth_login_button);
            Host.waitFor(() -> "failed".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(null, app.loginManager.session);
            type(R.id.login_password_input, "password-alice");
            click(R.id.auth_login_button);
            Host.waitFor(() -> activity.isFinishing());
            assertNotNull(app.loginManager.session);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void emailModeAsksForAnEmailOnLoginAndSignup() throws Exception {
        // With EMAIL_AS_USERNAME set, the login hint and the empty-form toast ask for an email.
        // Sign-up hides its separate email field but still asks for an email.
        start("EMAIL_AS_USERNAME", true);
        assertEquals(app.getString(R.string.auth_email_input_hint),
                this.<TextView>view(R.id.login_username_input).getHint().toString());
        assertEquals(app.getString(R.string.auth_no_email_toast), click(R.id.auth_login_button));
        click(R.id.auth_signup_button);
        assertEquals(View.GONE, view(R.id.signup_email_input).getVisibility());
        assertEquals(app.getString(R.string.auth_no_email_toast), click(R.id.create_account));
    }

    @Test
    public void signupFormChecksEachFieldInOrder() throws Exception {
        start();
        click(R.id.auth_signup_button);
        // The checks run in this order: username, password, minimum length, confirmation present,
        // confirmation equal, email, name.
        assertEquals(app.getString(R.string.auth_no_username_toast), click(R.id.create_account));
        type(R.id.signup_username_input, "ann");
        assertEquals(app.getString(R.string.auth_no_password_toast), click(R.id.create_account));
        type(R.id.signup_password_input, "abc12");
        // No MIN_PASSWORD_LENGTH option is set here, and the test expects a minimum of 6, so
        // "abc12" with 5 characters is too short. The first 6 selects the plural form and the
        // second fills in the message.
        assertEquals(app.getResources().getQuantityString(R.plurals.auth_password_too_short_toast, 6, 6),
                click(R.id.create_account));
        type(R.id.signup_password_input, "abc123");
        assertEquals(app.getString(R.string.auth_reenter_password_toast), click(R.id.create_account));
        type(R.id.signup_confirm_password_input, "abc124");
        assertEquals(app.getString(R.string.auth_mismatch_confirm_password_toast), click(R.id.create_account));
        EditText confirm = view(R.id.signup_confirm_password_input);
        // After a mismatch, the confirmation field keeps focus with all 6 characters of "abc124"
        // selected.
        assertTrue(confirm.hasFocus());
        assertEquals(6, confirm.getSelectionEnd() - confirm.getSelectionStart());
        type(R.id.signup_confirm_password_input, "abc123");
        assertEquals(app.getString(R.string.auth_no_email_toast), click(R.id.create_account));
        type(R.id.signup_email_input, "ann@example.com");
        assertEquals(app.getString(R.string.auth_no_name_toast), click(R.id.create_account));
        type(R.id.signup_name_input, "Ann");
        click(R.id.create_account);
        // Seven toasts, one for each rejected click; the complete form adds none.
        assertEquals(7, ShadowToast.shownToastCount());
    }

    @Test
    public void signupTakesMinimumLengthFromOptionsAndPrefillFromNewInstance() throws Exception {
        // With a minimum of 1, "a" passes the length check, so the next complaint is the missing
        // confirmation.
        start("MIN_PASSWORD_LENGTH", 1);
        click(R.id.auth_signup_button);
        type(R.id.signup_username_input, "ann");
        type(R.id.signup_password_input, "a");
        assertEquals(app.getString(R.string.auth_reenter_password_toast), click(R.id.create_account));
        // commitNow runs the replacement at once, so its views can be read on the next line. An
        // empty options Bundle still takes the prefill arguments.
        activity.getFragmentManager().beginTransaction().replace(android.R.id.content,
                SignupFragment.newInstance(new Bundle(), "ann", "secret")).commitNow();
        assertEquals("ann", this.<EditText>view(R.id.signup_username_input).getText().toString());
        assertEquals("secret", this.<EditText>view(R.id.signup_password_input).getText().toString());
    }

    @Test
    public void helpLinkOpensLoginHelpWhichNeedsAnEmailBeforeLoading() throws Exception {
        start();
        click(R.id.auth_login_help);
        assertEquals(app.getString(R.string.auth_no_email_toast), click(R.id.login_help_submit));
        // No dialog yet: without an email, the help screen does not start loading.
        assertEquals(null, ShadowDialog.getLatestDialog());
        type(R.id.login_help_email_input, "ann@example.com");
        click(R.id.login_help_submit);
        // With an email, loading starts, and a ProgressDialog is the kind
        // AuthActivity.onLoadingStart shows.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Registers a "com.google" account in the shadow AccountManager and gives it the token under
     * the auth-token type below, so Google sign-in finds both the account and the token.
     */
    private Account googleAccount(String token) {
        Account account = new Account("alice@example.com", "com.google");
        shadowOf(AccountManager.get(app)).addAccount(account);
        AccountManager.get(app).setAuthToken(account,
                "audience:server:client_id:YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com", token);
        return account;
    }

    @Test
    public void googleSignInLogsInToTheServerAndCloses() throws Exception {
        HttpServer server = Host.startServer();
        try {
            googleAccount("google-token-alice");
            start();
            click(R.id.google_login);
            Host.waitFor(() -> activity.isFinishing());
            // A successful Google login shows "SUCCESS" as its latest toast, stores a session and
            // finishes the activity.
            assertEquals("SUCCESS", ShadowToast.getTextOfLatestToast());
            assertNotNull(app.loginManager.session);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void googleSignInFailsOnARefusedTokenOrWithoutTheServer() throws Exception {
        // The server starts only after the activity, and the refusal is read from the second toast
        // of the run.
        googleAccount("stolen-token");
        start();
        HttpServer server = Host.startServer();
        try {
            click(R.id.google_login);
            Host.waitFor(() -> ShadowToast.shownToastCount() == 2);
            assertEquals("failed", ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop(0);
        }
        // The reset makes the count below cover only the second attempt, which is made with the
        // server stopped.
        ShadowToast.reset();
        click(R.id.google_login);
        Host.waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("failed", ShadowToast.getTextOfLatestToast());
        // Neither failure closes the activity or stores a session.
        assertFalse(activity.isFinishing());
        assertEquals(null, app.loginManager.session);
    }

    @Test
    public void cancelledResolutionDropsThePendingLoginAndOnlyASuccessfulOneReconnects() throws Exception {
        start();
        // Without an account, the click starts a resolution through an intent sender with request
        // code 0 and marks the login as pending.
        click(R.id.google_login);
        ShadowActivity.IntentSenderRequest resolution = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(0, resolution.requestCode);
        assertTrue(loginFragment().loginPending);
        // The result reaches the login screen through AuthActivity.onActivityResult, which posts
        // an ActivityResultEvent; idling then runs any work that handling posted.
        shadowOf(activity).callOnActivityResult(0, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loginFragment().loginPending);
        // Cancelling starts no second resolution, since the latest request is still the same
        // object.
        assertSame(resolution, shadowOf(activity).getLastIntentSenderRequest());
        googleAccount("google-token-alice");
        shadowOf(activity).callOnActivityResult(0, Activity.RESULT_OK, null);
        // Once an account exists, RESULT_OK leads to a connected googleApiClient.
        assertTrue(loginFragment().googleApiClient.isConnected());
    }

    @Test
    public void leavingDuringAGoogleLoginDisconnectsAndTheLoginStillEnds() throws Exception {
        HttpServer server = Host.startServer();
        try {
            googleAccount("google-token-alice");
            start();
            click(R.id.google_login);
            LoginFragment fragment = loginFragment();
            // Waits up to 500 × 10 ms for work to arrive on the main looper, so the login is under
            // way when the activity is destroyed.
            for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
                Thread.sleep(10);
            }
            // Destroying disconnects the client at once, yet the login that already started still
            // finishes: a session is set and "SUCCESS" is shown.
            controller.destroy();
            assertFalse(fragment.googleApiClient.isConnected());
            Host.waitFor(() -> app.loginManager.session != null);
            assertEquals("SUCCESS", ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop(0);
        }
    }
}
