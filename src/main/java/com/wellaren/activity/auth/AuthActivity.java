package com.wellaren.activity.auth;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.wellaren.auth.LoginFragment;
import com.wellaren.auth.LoginHelpFragment;
import com.wellaren.auth.SignupFragment;
import com.wellaren.model.ActivityResultEvent;

import de.greenrobot.event.EventBus;

/**
 * Host of the auth screens: starts on the login screen, with the options of its manifest
 * meta-data.
 */
public class AuthActivity extends Activity implements LoginFragment.LoginFragmentListener,
        LoginHelpFragment.HelpSubmitListener, AuthOnLoginSuccessListener, AuthOnLoadingListener {
    private Bundle options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            options = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, LoginFragment.newInstance(options)).commit();
        }
    }

    private void show(Fragment fragment) {
        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment)
                .addToBackStack(null).commit();
    }

    @Override
    public void onSignupRequested() {
        show(SignupFragment.newInstance(options, null, null));
    }

    @Override
    public void onLoginRequested(String username, String password) {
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
        EventBus.getDefault().post(new ActivityResultEvent(requestCode, resultCode));
    }
}
