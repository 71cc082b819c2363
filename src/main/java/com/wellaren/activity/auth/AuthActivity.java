/*
 * Hosts the auth screens in the content container and hands every screen the options read from
 * this activity's own manifest meta-data. The login screen comes first, and sign-up and login help
 * replace it on the back stack. A login request runs LoginManager's blocking call on a
 * BackgroundTask and acts on the answer back on the main thread. Every activity result is reposted
 * on the default EventBus for the screens subscribed there.
 */
package com.wellaren.activity.auth;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import com.wellaren.auth.LoginFragment;
import com.wellaren.auth.LoginHelpFragment;
import com.wellaren.auth.SignupFragment;
import com.wellaren.context.ApplicationContext;
import com.wellaren.manager.LoginManager;
import com.wellaren.model.ActivityResultEvent;
import com.wellaren.model.login.LoginRequest;
import com.wellaren.model.login.LoginResponse;
import com.wellaren.task.BackgroundTask;

import de.greenrobot.event.EventBus;
import retrofit.RetrofitError;

/**
 * Host of the auth screens: starts on the login screen, with the options of its manifest
 * meta-data.
 */
public class AuthActivity extends Activity implements LoginFragment.LoginFragmentListener,
        LoginHelpFragment.HelpSubmitListener, AuthOnLoginSuccessListener, AuthOnLoadingListener {
    /**
     * The meta-data Bundle of this activity's manifest entry, null when the entry declares none;
     * it is read in onCreate before any screen is made.
     */
    private Bundle options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            options = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // This looks up the activity's own component; a failure is turned into an unchecked
            // exception so onCreate need not declare it.
            throw new IllegalStateException(e);
        }
        // After recreation the restored login screen is already in place.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, LoginFragment.newInstance(options)).commit();
        }
    }

    private void show(Fragment fragment) {
        // Each screen goes on the back stack, so Back and the popBackStack in onHelpSubmitted both
        // return to the login screen.
        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment)
                .addToBackStack(null).commit();
    }

    @Override
    public void onSignupRequested() {
        show(SignupFragment.newInstance(options, null, null));
    }

    /** Logs in to the login server with the username and password; on success stores the session and closes. */
    @Override
    public void onLoginRequested(String username, String password) {
        final LoginRequest request = new LoginRequest();
        request.provider = "PASSWORD";
        request.username = username;
        request.password = password;
        final LoginManager loginManager = ((ApplicationContext) getApplication()).loginManager;
        new BackgroundTask() {
            @Override
            protected Object doInBackground() {
                try {
                    return loginManager.api.login(request);
                } catch (RetrofitError e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                LoginResponse response = (LoginResponse) result;
                // Only the status "SUCCESS" counts. A null answer or any other status leaves the
                // session unchanged and shows "failed".
                if (response != null && "SUCCESS".equals(response.status)) {
                    // The session is stored on the shared LoginManager, so it can still be read
                    // after this activity has finished.
                    loginManager.session = response.session;
                    finish();
                } else {
                    Toast.makeText(AuthActivity.this, "failed", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    @Override
    public void onLoginHelpRequested() {
        show(LoginHelpFragment.newInstance(options));
    }

    @Override
    public void onHelpSubmitted() {
        getFragmentManager().popBackStack();
    }

    @Override
    public void onLoadingStart() {
        ProgressDialog.show(this, null, null, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the two codes are passed on; the result's data is dropped.
        EventBus.getDefault().post(new ActivityResultEvent(requestCode, resultCode));
    }
}
