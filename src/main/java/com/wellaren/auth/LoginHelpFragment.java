/*
 * Shows a help screen with an email field and a submit button, configured from the same AuthConfig
 * arguments as the other auth fragments. onAttach requires the host activity to implement
 * AuthOnLoadingListener and HelpSubmitListener. While instructionsSent is false, a submit tap
 * checks the email and either shows a toast or calls loadingStart; once it is true, a tap reports
 * onHelpSubmitted to the activity instead.
 */
package com.wellaren.auth;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellaren.activity.auth.AuthConfig;
import com.wellaren.activity.auth.AuthOnLoadingListener;
import com.how.to.be.saved.R;

public final class LoginHelpFragment extends AuthBaseFragment implements OnClickListener {
    /**
     * Picks what the submit button does: false means check the email, true means hand control back
     * to the activity.
     */
    private boolean instructionsSent = false;

    private EditText emailInput;
    private AuthConfig authConfig;
    private HelpSubmitListener helpSubmitListener;
    private TextView instructionsText;
    private Button submitButton;

    /**
     * Implemented by the host activity, which is told when the user taps submit after the
     * instructions have been sent.
     */
    public static interface HelpSubmitListener {
        void onHelpSubmitted();
    }

    public static LoginHelpFragment newInstance(Bundle optionsBundle) {
        LoginHelpFragment f = new LoginHelpFragment();
        f.setArguments(optionsBundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        authConfig = AuthConfig.fromBundle(getArguments(), getActivity());

        View v = inflater.inflate(R.layout.auth_login_help_fragment, parent, false);
        ImageView logo = (ImageView) v.findViewById(R.id.app_logo);

        instructionsText = (TextView) v.findViewById(R.id.login_help_instructions);
        emailInput = (EditText) v.findViewById(R.id.login_help_email_input);
        submitButton = (Button) v.findViewById(R.id.login_help_submit);

        if (logo != null && authConfig.appLogo != null) {
            logo.setImageResource(authConfig.appLogo);
        }

        // The fragment is its own click listener; submitButton is used without a null check, so
        // the layout must contain it.
        submitButton.setOnClickListener(this);

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Each interface is checked before its cast, so a host missing either gets an
        // IllegalArgumentException on attach.
        if (!(activity instanceof AuthOnLoadingListener)) {
            throw new IllegalArgumentException("Activity must implemement AuthOnLoadingListener");
        }
        onLoadingListener = (AuthOnLoadingListener) activity;
        if (!(activity instanceof HelpSubmitListener)) {
            throw new IllegalArgumentException("Activity must implemement AuthOnLoginHelpSuccessListener");
        }
        helpSubmitListener = (HelpSubmitListener) activity;
    }

    @Override
    public void onClick(View v) {
        if (!instructionsSent) {
            final String email = emailInput.getText().toString();

            // No trimming is done, so only a completely empty field stops here.
            if (email.length() == 0) {
                    showToast(R.string.auth_no_email_toast);
                return;
            }

            loadingStart();
        } else {
            helpSubmitListener.onHelpSubmitted();
        }
    }

}
