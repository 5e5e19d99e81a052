package com.jalvovio.findmyscout.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvovio.findmyscout.R;
import com.jalvovio.findmyscout.activities.SignInActivity;
import com.jalvovio.findmyscout.interfaces.OnSignInInteractionListener;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sign-in screen. It checks that both fields hold more than "" or a single space, sends the login
 * request and hands the token to the activity. The loading flag blocks repeat submissions while
 * the request is running.
 */
public class SignInFragment extends Fragment{

    // Layout views
    @BindView(R.id.sign_in_email) EditText mEmail;
    @BindView(R.id.sign_in_password) EditText mPassword;
    @BindView(R.id.log_in_button) Button mLogInButton;
    @BindView(R.id.sign_up_button) Button mSignUpButton;
    @BindView(R.id.show_password_button) TextView mShowPasswordButton;

    private View rootView;
    private String TAG = "SignInFragment";
    private OnSignInInteractionListener interactionListener;

    // Keeps track of loading state and password visibility
    private boolean loading = false;
    private boolean showingPassword = false;


    //////////////////////////////////////////////////////////////////////////////////////////
    //  Base Fragment Methods
    //////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must implement OnSignInInteractionListener. attemptLogin also casts it
        // to SignInActivity to reach the client.
        attachInterfaces();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.sign_in_fragment, container, false);
        ButterKnife.bind(this, rootView);           // Butterknife view binding
        configureClickListeners();                  // Configure click listeners for buttons
        return rootView;
    }


    //////////////////////////////////////////////////////////////////////////////////////////
    //  Helper Methods
    //////////////////////////////////////////////////////////////////////////////////////////

    // Attaches interfaces
    private void attachInterfaces() {
        FragmentActivity activity = getActivity();
        try {
            // Attach listener to parent layout
            interactionListener = (OnSignInInteractionListener) getActivity();
        } catch (ClassCastException e) {
            // On a failed cast the listener stays null; the showLoader and hideLoader calls that
            // follow would then throw.
            Log.d(TAG, "ERROR: "+activity.toString()+" must implement OnBaseTabBarInteractionListener");
            e.printStackTrace();
        }
    }

    // Uses the http client to send username/password request to log in user
    private void attemptLogin() {
        Log.d(TAG,"attempt login");
        // Create call to server
        Call<ResponseBody> call = ((SignInActivity)getActivity()).getClient().login(
                mEmail.getText().toString(), mPassword.getText().toString());
        // Set before enqueueing, so the login and sign-up buttons ignore taps until a response or
        // failure clears it.
        loading = true;
        interactionListener.showLoader();

        // Make call async
        call.enqueue(new Callback<ResponseBody>() {
            // SUCCESSFUL Login
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The loader is hidden and loading is cleared before the body is parsed, so a
                // parse exception cannot leave the screen locked.
                interactionListener.hideLoader();
                loading = false;
                try {
                    // Log in request successful
                    if (response.code() == 200) {
                        // Create JSON object from response
                        JSONObject loginResJSONObject = new JSONObject(response.body().string());
                        Log.d(TAG, "Login response received");

                        // Create bundle object to pass with listener
                        Bundle bundle = new Bundle();
                        // Auth token from response JSON
                        bundle.putString("key", loginResJSONObject.getString("key"));
                        // Username from login page
                        bundle.putString("username", mEmail.getText().toString());
                        // Switch to Base Tab Bar activity (pass in listener)
                        interactionListener.onFragmentInteraction(TAG, "BaseTabBarActivity", bundle);
                    }
                    // Login request un-successful
                    else {
                        Log.d(TAG, "Login Response Code: " + response.code());
                        // For non-200 responses the body is in errorBody(). Every non-200 code,
                        // including server errors, shows the invalid-credentials message.
                        Log.d(TAG, "Error Body: " + response.errorBody().string());
                        Toast.makeText(getActivity(), "Invalid username or password!",
                                Toast.LENGTH_SHORT).show();
                    }
                }
                // Login exceptions
                catch (Exception e) {
                    Toast.makeText(getActivity(), "Exception logging in.", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
            // Failure Login
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                interactionListener.hideLoader();
                loading = false;
                Toast.makeText(getActivity(), "Error logging in.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Checks if the text fields have any invalid inputs
    private void checkTextFields() {
        Log.d(TAG, "checkTextFields");
        // Email input
        if(mEmail.getText().toString().equals("") || mEmail.getText().toString().equals(" ")) {
            Toast.makeText(getActivity(), "Enter a valid email address", Toast.LENGTH_SHORT).show();
            return;
        }
        // Password input
        if(mPassword.getText().toString().equals("") || mPassword.getText().toString().equals(" ")){
            Toast.makeText(getActivity(), "Enter a valid password!", Toast.LENGTH_SHORT).show();
            return;
        }
        attemptLogin();
    }

    // Click listeners/callbacks
    private void configureClickListeners() {
        // Switch to sign up fragment from sign in fragment
        mSignUpButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only respond to click if not loading
                if(!loading){
                    // Press debouncing (spam avoidance)
                    mSignUpButton.setClickable(false);
                    // Re-enables the button 2000 ms later so a rapid second tap cannot trigger a
                    // second fragment switch.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mSignUpButton.setClickable(true);
                        }
                    }, 2000);
                    //  Pass no additional data switching from sign in fragment
                    interactionListener.onFragmentInteraction(TAG, "SignUpFragment",null);
                }
            }
        });
        // Attempt login from signin fragment
        mLogInButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d(TAG, "login button pressed");
                // Only respond to click if not loading
                if(!loading) {
                    checkTextFields();
                }
            }
        });

        // Show/hide password text button
        mShowPasswordButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(showingPassword)
                    hidePassword();
                else
                    showPassword();
            }
        });
    }

    // Sets password layout to hide password
    private void hidePassword() {
        // Hide password, move cursor to end of user inputted text
        mPassword.setTransformationMethod(new PasswordTransformationMethod());
        // Changing the transformation method resets the cursor, so it is placed back at the end of
        // the text.
        mPassword.setSelection(mPassword.getText().length());
        // Update button text
        mShowPasswordButton.setText(getActivity().getString(R.string.show_typing));
        // showingPassword must stay in step with the transformation method; the toggle listener
        // decides from this flag alone.
        showingPassword = false;
    }

    // Sets password layout to show password
    private void showPassword() {
        // Show password, move cursor to end of user inputted text
        mPassword.setTransformationMethod(null);
        mPassword.setSelection(mPassword.getText().length());
        // Update button text
        mShowPasswordButton.setText(getActivity().getString(R.string.hide_typing));
        showingPassword = true;
    }
}
