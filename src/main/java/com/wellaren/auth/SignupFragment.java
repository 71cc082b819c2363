/*
 * Shows the signup form, prefilled with the username and password given to newInstance, and checks
 * a create-account tap field by field in a fixed order, stopping at the first failure with a
 * toast. Options come from the AuthConfig in the arguments: minPasswordLength is 6 unless the
 * config sets one, and email-as-username hides the separate email field and reuses the username as
 * the email. onAttach requires the host to implement AuthOnLoginSuccessListener and
 * AuthOnLoadingListener.
 */
package com.wellaren.auth;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.wellaren.activity.auth.AuthConfig;
import com.wellaren.activity.auth.AuthOnLoadingListener;
import com.wellaren.activity.auth.AuthOnLoginSuccessListener;
import com.how.to.be.saved.R;

public final class SignupFragment extends AuthBaseFragment implements OnClickListener {
    /**
     * Set in onCreateView and read in onClick, so onClick relies on the view having been built
     * first.
     */
    private int minPasswordLength;

    private EditText usernameInput;
    private EditText passwordInput;
    private EditText confirmPasswordInput;
    private EditText emailInput;
    private EditText nameInput;
    private Button createAccountButton;

    private AuthConfig authConfig;

    private AuthOnLoginSuccessListener loginSuccessListener;

    public static SignupFragment newInstance(Bundle optionsBundle, String username, String password) {
        SignupFragment f = new SignupFragment();

        // Copies the options so the caller's bundle is not changed; the two keys put here are read
        // back in onCreateView and must match exactly.
        Bundle b = new Bundle(optionsBundle);
        b.putString("com.parse.ui.AuthSignupFragment.USERNAME", username);
        b.putString("com.parse.ui.AuthSignupFragment.PASSWORD", password);
        f.setArguments(b);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        Bundle args = getArguments();
        authConfig = AuthConfig.fromBundle(args, getActivity());
        // Default minimum of 6, replaced by the config value when it is set.
        minPasswordLength = 6;
        if (authConfig.minPasswordLength != null) {
            minPasswordLength = authConfig.minPasswordLength;
        }
        String username =  args.getString("com.parse.ui.AuthSignupFragment.USERNAME");
        String password =  args.getString("com.parse.ui.AuthSignupFragment.PASSWORD");

        View v = inflater.inflate(R.layout.auth_signup_fragment, parent, false);
        ImageView logo = (ImageView) v.findViewById(R.id.app_logo);

        usernameInput = (EditText) v.findViewById(R.id.signup_username_input);
        passwordInput = (EditText) v.findViewById(R.id.signup_password_input);
        confirmPasswordInput = (EditText) v.findViewById(R.id.signup_confirm_password_input);
        emailInput = (EditText) v.findViewById(R.id.signup_email_input);
        nameInput = (EditText) v.findViewById(R.id.signup_name_input);
        createAccountButton = (Button) v.findViewById(R.id.create_account);

        // Prefills what the user typed on the login screen, so both fields are carried over to
        // signup.
        usernameInput.setText(username);
        passwordInput.setText(password);

        if (logo != null && authConfig.appLogo != null) {
            logo.setImageResource(authConfig.appLogo);
        }

        // With email-as-username, the username field takes the email hint and keyboard and the
        // separate email field, if present, is hidden; onClick then reads the email from the
        // username field.
        if (authConfig.isEmailAsUsername()) {
            usernameInput.setHint(R.string.auth_email_input_hint);
            usernameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            if (emailInput != null) {
                emailInput.setVisibility(View.GONE); // hide the specific email field
            }
        }

        if (authConfig.createAccountButtonText != null) {
            createAccountButton.setText(authConfig.createAccountButtonText);
        }
        createAccountButton.setOnClickListener(this);

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof AuthOnLoginSuccessListener)) {
            throw new IllegalArgumentException("Activity must implemement AuthOnLoginSuccessListener");
        }
        loginSuccessListener = (AuthOnLoginSuccessListener) activity;
        if (!(activity instanceof AuthOnLoadingListener)) {
            throw new IllegalArgumentException("Activity must implemement AuthOnLoadingListener");
        }
        onLoadingListener = (AuthOnLoadingListener) activity;
    }

    @Override
    public void onClick(View v) {
        final String username = usernameInput.getText().toString();
        final String password = passwordInput.getText().toString();
        final String confirmPassword = confirmPasswordInput.getText().toString();
        // email is null only when usernames are not emails and the layout has no email field,
        // which skips the email check below; name is null likewise when there is no name field.
        final String email;
        if (authConfig.isEmailAsUsername()) {
            email = usernameInput.getText().toString();
        } else {
            email = emailInput != null ? emailInput.getText().toString() : null;
        }
        final String name = nameInput != null ? nameInput.getText().toString() : null;

        // Checks run in this order and each failure returns after its toast, so only the first
        // problem is shown.
        if (username.length() == 0) {
            if (authConfig.isEmailAsUsername()) {
                showToast(R.string.auth_no_email_toast);
            } else {
                showToast(R.string.auth_no_username_toast);
            }
            return;
        }

        if (password.length() == 0) {
            showToast(R.string.auth_no_password_toast);
            return;
        }
        // For example, with the default minimum of 6, the password "abc" has length 3 < 6;
        // getQuantityString picks the plural form for 6 and formats 6 into the message.
        if (password.length() < minPasswordLength) {
            final String warningMessage = getResources().getQuantityString(R.plurals.auth_password_too_short_toast,
                    minPasswordLength, minPasswordLength);
            showToast(warningMessage);
            return;
        }
        if (confirmPassword.length() == 0) {
            showToast(R.string.auth_reenter_password_toast);
            return;
        }

        // On a mismatch the confirm field's text is selected and focused so the user can retype it
        // at once.
        if (!password.equals(confirmPassword)) {
            showToast(R.string.auth_mismatch_confirm_password_toast);
            confirmPasswordInput.selectAll();
            confirmPasswordInput.requestFocus();
            return;
        }

        // Non-null but empty means an email is expected but missing, so the email toast is shown.
        if (email != null && email.length() == 0) {
            showToast(R.string.auth_no_email_toast);
            return;
        }

        if (name != null && name.length() == 0) {
            showToast(R.string.auth_no_name_toast);
        }
    }
    
}
