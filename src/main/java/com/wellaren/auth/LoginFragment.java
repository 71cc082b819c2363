/*
 * Builds the login screen from an AuthConfig read from the fragment arguments, showing the
 * username/password form and each provider button only when its option is true and its views exist
 * in the layout. onAttach requires the host activity to implement three listener interfaces, and
 * filled-in username/password taps go to that activity through LoginFragmentListener. A Google tap
 * sets loginPending and connects the GoogleApiClient built in onCreate. onConnected then runs
 * LoginTask, which gets an ID token, calls the app's login API and, on a "SUCCESS" status, stores
 * the session and finishes the activity. Resolution results come back over EventBus to
 * onEventMainThread.
 */
package com.wellaren.auth;

import android.accounts.Account;
import android.app.Activity;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.model.ActivityResultEvent;
import com.wellaren.model.login.LoginRequest;
import com.wellaren.model.login.LoginResponse;
import com.wellaren.activity.auth.AuthConfig;
import com.wellaren.activity.auth.AuthOnLoadingListener;
import com.wellaren.activity.auth.AuthOnLoginSuccessListener;
import com.wellaren.context.ApplicationContext;
import com.wellaren.task.BackgroundTask;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.how.to.be.saved.R;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.UUID;

/**
 * Acts as its own Google API connection, failure and result callback, so the client built in
 * onCreate reports straight back to this fragment.
 */
public final class LoginFragment extends AuthBaseFragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, ResultCallback {
    /**
     * The request code of the resolution started in onConnectionFailed; onEventMainThread ignores
     * results with any other code.
     */
    private static final int REQUEST_CODE_RESOLVE_ERR = 0;
    /**
     * Application object cast in onCreate; LoginTask uses it for its toasts, for the login API and
     * for storing the session, so it must be set before any Google tap.
     */
    private ApplicationContext appContext;

    /**
     * Set when the Google button is tapped, and cleared when the login task starts or the
     * resolution activity returns anything other than RESULT_OK.
     */
    boolean loginPending;
    /**
     * True while a resolution activity is running, so onConnectionFailed starts at most one at a
     * time; cleared when the intent cannot be sent or when the result event arrives.
     */
    private boolean resolvingError;

    private View loginContainer;

    /**
     * Null when the layout lacks the view, in which case the form setup below is skipped and these
     * are never read.
     */
    EditText usernameInput;
    EditText passwordInput;
    private Button loginButton;
    private Button signupButton;
    private TextView helpButton;
    private Button facebookButton;
    private Button twitterButton;
    private Button googleButton;

    AuthConfig authConfig;

    /**
     * Set in onAttach to the host activity; the form's click handlers call it, so they only work
     * while the fragment is attached.
     */
    LoginFragmentListener loginListener;

    /**
     * Built in onCreate, connected by the Google button and after suspensions or resolutions, and
     * disconnected in onDestroy.
     */
    GoogleApiClient googleApiClient;

    private AuthOnLoginSuccessListener loginSuccessListener;

    /**
     * The options bundle becomes the fragment arguments, which onCreateView parses into an
     * AuthConfig each time the view is built.
     */
    public static LoginFragment newInstance(Bundle optionsBundle) {
        LoginFragment loginFragment = new LoginFragment();
        loginFragment.setArguments(optionsBundle);
        return loginFragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

		// The cast requires the application object to be an ApplicationContext, otherwise onCreate
		// throws ClassCastException.
		appContext = (ApplicationContext)getActivity().getApplicationContext();
		
		// The client is only built here, not connected; it connects on a Google tap, so no Plus
		// sign-in starts until the user asks. LoginTask reads the current person and account name
		// through the Plus API added here.
		googleApiClient = new GoogleApiClient.Builder(getActivity())
        	.addConnectionCallbacks(this)
        	.addOnConnectionFailedListener(this).addApi(Plus.API)
        	.addScope(Plus.SCOPE_PLUS_PROFILE).addScope(Plus.SCOPE_PLUS_LOGIN).build();
		
		// Guarded by the same isRegistered test that onDestroy uses before unregistering.
		if (!EventBus.getDefault().isRegistered(this))
		{
			EventBus.getDefault().register(this);
		}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Facebook and Twitter login are switched off here whatever the arguments say, before
        // their enabled flags are read below.
        authConfig = AuthConfig.fromBundle(getArguments(), getActivity());
        authConfig.setFacebookLoginEnabled(false);
        authConfig.setTwitterLoginEnabled(false);

        View v = inflater.inflate(R.layout.auth_login_fragment, parent, false);
        ImageView logo = (ImageView) v.findViewById(R.id.app_logo);

        loginContainer = v.findViewById(R.id.auth_login);
        usernameInput = (EditText) v.findViewById(R.id.login_username_input);
        passwordInput = (EditText) v.findViewById(R.id.login_password_input);
        helpButton = (Button) v.findViewById(R.id.auth_login_help);
        loginButton = (Button) v.findViewById(R.id.auth_login_button);
        signupButton = (Button) v.findViewById(R.id.auth_signup_button);
        facebookButton = (Button) v.findViewById(R.id.facebook_login);
        twitterButton = (Button) v.findViewById(R.id.twitter_login);
        googleButton = (Button) v.findViewById(R.id.google_login);

        if (logo != null && authConfig.appLogo != null) {
            logo.setImageResource(authConfig.appLogo);
        }

        // An unset option counts as disabled
        boolean isUsernamePasswordLoginEnabled = authConfig.usernamePasswordLoginEnabled != null && authConfig.usernamePasswordLoginEnabled;
        // Every view the form uses is checked; if any one is missing the form is not set up or
        // made visible, so the listeners below never touch a null view. For example, a layout
        // without a signup button leaves hasRequiredLoginLayoutElements false and the whole form
        // hidden.
        if (isUsernamePasswordLoginEnabled) {
            boolean hasRequiredLoginLayoutElements = true;
            if (usernameInput == null) {
                hasRequiredLoginLayoutElements = false;
                getString(R.string.auth_login_warning_layout_missing_username_field);
            }
            if (passwordInput == null) {
                hasRequiredLoginLayoutElements = false;
                getString(R.string.auth_login_warning_layout_missing_password_field);
            }
            if (loginButton == null) {
                hasRequiredLoginLayoutElements = false;
                getString(R.string.auth_login_warning_layout_missing_login_button);
            }
            if (signupButton == null) {
                hasRequiredLoginLayoutElements = false;
                getString(R.string.auth_login_warning_layout_missing_signup_button);
            }
            if (helpButton == null) {
                hasRequiredLoginLayoutElements = false;
                getString(R.string.auth_login_warning_layout_missing_login_help_button);
            }

            isUsernamePasswordLoginEnabled = hasRequiredLoginLayoutElements;
            if (!isUsernamePasswordLoginEnabled) {
                getString(R.string.auth_login_warning_disabled_username_password_login);
            }
        }

        if (isUsernamePasswordLoginEnabled) {
            loginContainer.setVisibility(View.VISIBLE);
            // Email-as-username only changes the hint and keyboard here; the text is still passed
            // on as the username.
            if (authConfig.isEmailAsUsername()) {
                usernameInput.setHint(R.string.auth_email_input_hint);
                usernameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            }

            if (authConfig.loginButtonText != null) {
                loginButton.setText(authConfig.loginButtonText);
            }
            loginButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fields are checked in order and only the first problem is reported, with no
                    // trimming. For example, username "" shows the email or username toast;
                    // username "a" with password "" shows the password toast; both non-empty go to
                    // onLoginRequested, even if they are only spaces.
                    final String username = usernameInput.getText().toString();
                    final String password = passwordInput.getText().toString();
                    if (username.length() == 0) {
                        if (authConfig.isEmailAsUsername()) {
                            showToast(R.string.auth_no_email_toast);
                        }
                        else {
                            showToast(R.string.auth_no_username_toast);
                        }
                    }
                    else if (password.length() == 0) {
                        showToast(R.string.auth_no_password_toast);
                    }
                    else {
                        loginListener.onLoginRequested(username, password);
                    }
                }
            });

            if (authConfig.signupButtonText != null) {
                signupButton.setText(authConfig.signupButtonText);
            }
            signupButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginListener.onSignupRequested();
                }
            });

            if (authConfig.loginHelpText != null) {
                helpButton.setText(authConfig.loginHelpText);
            }
            helpButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginListener.onLoginHelpRequested();
                }
            });
        }

        // Facebook, Twitter and Google each follow the same rule: the option must be non-null and
        // true and the button must exist, otherwise the button keeps its layout visibility and
        // gets no listener.
        boolean isFacebookLoginEnabled = authConfig.facebookLoginEnabled != null && authConfig.facebookLoginEnabled;
        if (isFacebookLoginEnabled) {
            boolean hasRequiredLoginLayoutElements = true;
            if (facebookButton == null) {
                hasRequiredLoginLayoutElements = false;
                getString(R.string.auth_login_warning_disabled_facebook_login);
            }
            isFacebookLoginEnabled = hasRequiredLoginLayoutElements;
        }
        if (isFacebookLoginEnabled) {
            facebookButton.setVisibility(View.VISIBLE);
            if (authConfig.facebookLoginButtonText != null) {
                facebookButton.setText(authConfig.facebookLoginButtonText);
            }
            facebookButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        boolean isTwitterLoginEnabled = authConfig.twitterLoginEnabled != null && authConfig.twitterLoginEnabled;
        if (isTwitterLoginEnabled) {
            boolean hasRequiredLoginLayoutElements = true;
            if (twitterButton == null) {
                hasRequiredLoginLayoutElements = false;
                getString(R.string.auth_login_warning_disabled_twitter_login);
            }
            isTwitterLoginEnabled = hasRequiredLoginLayoutElements;
        }
        if (isTwitterLoginEnabled) {
            twitterButton.setVisibility(View.VISIBLE);
            if (authConfig.twitterLoginButtonText != null) {
                twitterButton.setText(authConfig.twitterLoginButtonText);
            }
            twitterButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        boolean isGoogleLoginEnabled = authConfig.googleLoginEnabled != null && authConfig.googleLoginEnabled;
        if (isGoogleLoginEnabled) {
            boolean hasRequiredLoginLayoutElements = true;
            if (googleButton == null) {
                hasRequiredLoginLayoutElements = false;
                getString(R.string.auth_login_warning_disabled_google_login);
            }
            isGoogleLoginEnabled = hasRequiredLoginLayoutElements;
        }
        if (isGoogleLoginEnabled) {
            googleButton.setVisibility(View.VISIBLE);
            if (authConfig.googleLoginButtonText != null) {
                googleButton.setText(authConfig.googleLoginButtonText);
            }
            // The Google button only starts a connection; the login itself starts later in
            // onConnected.
            googleButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // loginPending lets onConnected tell this tap apart from a reconnect after a
                    // suspension or resolution; connect() returns at once, and the outcome arrives
                    // in onConnected or onConnectionFailed.
                    loginPending = true;
                    googleApiClient.connect();
                }
            });
        }

        return v;
    }

    @Override
    
    public void onAttach(Activity activity) {
        // Each interface is checked before its cast, so a host missing any of them gets an
        // IllegalArgumentException on attach rather than a ClassCastException; onLoadingListener
        // is the field inherited from AuthBaseFragment.
        super.onAttach(activity);
        if (!(activity instanceof LoginFragmentListener)) {
            throw new IllegalArgumentException("Activity must implemement AuthLoginFragmentListener");
        }
        loginListener = (LoginFragmentListener) activity;
        if (!(activity instanceof AuthOnLoginSuccessListener)) {
            throw new IllegalArgumentException("Activity must implemement AuthOnLoginSuccessListener");
        }
        loginSuccessListener = (AuthOnLoginSuccessListener) activity;
        if (!(activity instanceof AuthOnLoadingListener)) {
            throw new IllegalArgumentException("Activity must implemement AuthOnLoadingListener");
        }
        onLoadingListener = (AuthOnLoadingListener) activity;
    }

	/**
	 * Callbacks the host activity must implement; onLoginRequested is only called with a non-empty
	 * username and password.
	 */
	public static interface LoginFragmentListener {
        void onSignupRequested();
        void onLoginRequested(String username, String password);
        void onLoginHelpRequested();
    }

    @Override
    public void onResult(Result result) {
    }

	@Override
	public void onConnected(Bundle connectionHint) {
		// The visible-people request is sent on every connection, and its result goes to onResult,
		// which does nothing with it.
		Plus.PeopleApi.loadVisible(googleApiClient, null).setResultCallback(this);
    	// Starts only for a login the user asked for, once, so reconnects start none.
    	if (loginPending) {
    		loginPending = false;
    		// The login runs as a LoginTask with no arguments; it reads the connected client
    		// directly.
    		new LoginTask().execute(new String[0]);
    	}
	}

	@Override
	public void onConnectionSuspended(int i) {
		// Reconnects straight away; onConnected then fires again, but starts a LoginTask only for a
		// pending login.
		googleApiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// Failures without a resolution are not handled here, and they leave loginPending as it
		// was.
		if (!resolvingError && connectionResult.hasResolution()) {
            try {
                resolvingError = true;
                // The result comes back as an ActivityResultEvent handled in onEventMainThread.
                this.getActivity().startIntentSenderForResult(connectionResult.getResolution().getIntentSender(), REQUEST_CODE_RESOLVE_ERR, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                // There was an error with the resolution intent. Try again.
                resolvingError = false;
                googleApiClient.connect();
            }
        }
	}
	
	@Override
	public void onDestroy() {
		// Unregisters before super.onDestroy so EventBus holds no reference to a destroyed
		// fragment; the disconnect stops any further connection callbacks.
		if (EventBus.getDefault().isRegistered(this))
		{
			EventBus.getDefault().unregister(this);
		}
		googleApiClient.disconnect();
		super.onDestroy();
	}
	
	/**
	 * EventBus delivers every posted ActivityResultEvent here on the main thread while the
	 * fragment is registered, so the request code check keeps out results meant for other callers.
	 */
	public void onEventMainThread(ActivityResultEvent event) {
        // Result of the Google Play services resolution started in onConnectionFailed
        if (event.requestCode == REQUEST_CODE_RESOLVE_ERR) {
            // A cancelled or failed resolution drops the pending login, and the client is not
            // reconnected below.
            if (event.resultCode != Activity.RESULT_OK) {
                loginPending = false;
            }

            // Cleared on every result, successful or not, so a later connection failure can start
            // a new resolution.
            resolvingError = false;

            // Reconnects only after a successful resolution that did not already leave the client
            // connected.
            if (event.resultCode == Activity.RESULT_OK && !googleApiClient.isConnected()) {
                googleApiClient.reconnect();
            }
        }
    }
	
	/**
	 * fetchIdToken runs from doInBackground and stores the server reply in response, which
	 * onPostExecute reads afterwards; the token that doInBackground returns is not used by
	 * onPostExecute.
	 */
	private final class LoginTask extends BackgroundTask {
		private String serverClientId = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";
		private String clientId = "YOUR_CLIENT_ID.apps.googleusercontent.com";
		/**
		 * Stays null when there is no current person or when getting the token or calling the
		 * login API throws.
		 */
		private LoginResponse response;

		@Override
		protected void onPostExecute(Object result) {
			// Any exception here, including one from a null response, ends in the same "failed"
			// toast. The toasts use the application, because the user may have left the screen.
			try {
				Toast.makeText(appContext, response.status, Toast.LENGTH_LONG).show();

				// Only the exact status "SUCCESS" stores the session and closes the screen; any
				// other status shows the status toast and then "failed". getActivity() is null
				// once the fragment is detached, so finish is skipped then.
				if (response.status.equals("SUCCESS")) {
					appContext.loginManager.session = response.session;
					if (getActivity() != null) {
						getActivity().finish();
					}
				} else {
					Toast.makeText(appContext, "failed", Toast.LENGTH_LONG).show();							
				}
			} catch (Exception e1) {
					Toast.makeText(appContext, "failed", Toast.LENGTH_LONG).show();							
			}

		}

		@Override
		protected Object doInBackground() {
			return fetchIdToken();
		}
		
	    /**
	     * Fetches an ID token associated with the Plus.AccountApi.getAccountName
	     * of the authenticated client and logs in with it.
	     */
	    private String fetchIdToken() {
	        // Null when no profile is available; the method then returns before any token or
	        // server request, leaving response null.
	        Person person = Plus.PeopleApi.getCurrentPerson(googleApiClient);

	        if (person == null) {
	            return null;
	        }

	        String name = person.getDisplayName();
	        person.getImage();
	        person.getUrl();
	        // The account name is used both as the email sent to the server and as the account the
	        // token is requested for.
	        String emailAddress = Plus.AccountApi
	                .getAccountName(googleApiClient);

	        final String accountName = Plus.AccountApi
	                .getAccountName(googleApiClient);
	        Account account = new Account(accountName, GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
	        // The token's audience is the server's OAuth 2.0 client ID.
	        String scopes = "audience:server:client_id:"+serverClientId; // Not the app's client ID.
	        // Each caught exception is only logged, so the caller sees a failure only through
	        // response staying null.
	        String token="";
	        try {
	            // GoogleAuthUtil.getToken blocks on the network and may not be called on the main
	            // thread, which is why this runs inside the task.
	            token = GoogleAuthUtil.getToken(getActivity(), account, scopes);
	            
				UUID uuid = UUID.fromString("00000000-0000-0000-0000-000000000000");
	            
	            // The request carries the provider name, the ID token, and the display name and
	            // email from the Plus profile.
	            LoginRequest request = new LoginRequest();
	    		request.appId = uuid;
	    		request.provider = "GOOGLE";
	    		request.token = token;
	    		request.name = name;
	    		request.email = emailAddress;
	    		request.clientId = clientId;
	    		
				// The API call is made synchronously here; its reply is kept in the field for
				// onPostExecute.
				response = appContext.loginManager.api.login(request);		
	        } catch (IOException e) {
	            Log.e("Wellaren", "Error retrieving ID token.", e);
	        } catch (GoogleAuthException e) {
	            Log.e("Wellaren", "Error retrieving ID token.", e);
	        }
	        catch (Exception ex)
	        {
	        	Log.e("Wellaren", "Error retrieving ID token.", ex);
	        }
	        return token;
	    }
	}
}
