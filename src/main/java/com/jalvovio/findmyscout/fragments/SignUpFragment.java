package com.jalvovio.findmyscout.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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

import static android.content.ContentValues.TAG;

/**
 * Sign-up screen: it checks four fields, registers the user, then logs in with the same email and
 * password. TAG here is the static import from ContentValues, not a field of this class.
 */
public class SignUpFragment extends Fragment {

    private OnSignInInteractionListener interactionListener;

    // Layout views
    @BindView(R.id.sign_up_first_name) EditText mFirstName;
    @BindView(R.id.sign_up_last_name) EditText mLastName;
    @BindView(R.id.sign_up_email) EditText mEmail;
    @BindView(R.id.sign_up_password) EditText mPassword;
    @BindView(R.id.sign_up_back_button) TextView mBackButton;
    @BindView(R.id.create_account_button) Button mCreateAccountButton;


    //////////////////////////////////////////////////////////////////////////////////////////
    //  Base Fragment Methods
    //////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Attach activity listeners
        attachInterfaces();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.sign_up_fragment, container, false);
        // Butterknife view binding
        ButterKnife.bind(this, rootView);

        // Configure click listeners for buttons
        configureClickListeners();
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
            // When the cast fails, interactionListener stays null, and the final switch in
            // loginNewUser would throw.
            Log.d(TAG, "ERROR: "+activity.toString()+" must implement OnBaseTabBarInteractionListener");
            e.printStackTrace();
        }
    }

    // Checks text fields to make sure input is valid
    private void checkTextFields() {
        // First name input
        if(mFirstName.getText().toString().equals("") || mFirstName.getText().toString().equals(" ")) {
            Toast.makeText(getActivity(), "You must enter a first name!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Last name input
        if(mLastName.getText().toString().equals("") || mLastName.getText().toString().equals(" ")) {
            Toast.makeText(getActivity(), "You must enter a last name!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Email input
        if(mEmail.getText().toString().equals("") || mEmail.getText().toString().equals(" ")){
            Toast.makeText(getActivity(), "You must enter a valid email!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Password input
        if(mPassword.getText().toString().equals("") || mPassword.getText().toString().equals(" ")){
            Toast.makeText(getActivity(),  "You must enter a valid password!", Toast.LENGTH_SHORT).show();
            return;
        }
        // No loading flag guards this path, so repeated taps can send more than one registration
        // request.
        createNewAccount();
    }

    // Uses the http client to send register request to server and log in new user
    private void createNewAccount() {
        // Create call to server
        Call<ResponseBody> call = ((SignInActivity)getActivity()).getClient().registerNewUser(
                mFirstName.getText().toString(),
                mLastName.getText().toString(), mEmail.getText().toString(),
                mPassword.getText().toString());
        // Make call async
        call.enqueue(new Callback<ResponseBody>() {
            // Register response
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Register request successful
                    if (response.code() == 200) {
                        Log.d(TAG, "LOG IN RESPONSE RAW: "+response.raw().toString());
                        Log.d(TAG, "LOG IN RESPONSE: "+response.toString());
                        // This reads, and so uses up, the registration body; its content is only
                        // logged.
                        Log.d(TAG, "LOG IN BODY: "+response.body().string());
                        // Login reuses the current field values, so edits made while registration
                        // was running would be what gets sent.
                        loginNewUser();
                    }
                    // Register request un-successful
                    else {
                        Log.d(TAG, "Register response code: " + response.code());
                        Log.d(TAG, "Register error body: " + response.errorBody().string());
                        // Let user know this email is already in use
                        Toast.makeText(getActivity(), "Email already in use", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    Log.d(TAG,"ERROR REGISTERING NEW USER");
                    e.printStackTrace();
                }
            }
            // Error registering new user
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d(TAG,"FAILURE REGISTERING NEW USER");
                Toast.makeText(getActivity(), "Error creating account.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Click listeners/callbacks
    private void configureClickListeners() {
        // Go back to sign in fragment from sign up fragment
        mBackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Goes back through the activity's back handling instead of starting a new
                // transaction, so sign-in reappears from the back stack.
                getActivity().onBackPressed();
            }
        });
        // Register a new user from the sign up fragment
        mCreateAccountButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                checkTextFields();
            }
        });
    }

    // Uses the http client to log in new user after being registered
    private void loginNewUser() {
        // Create call to server
        Call<ResponseBody> call = ((SignInActivity)getActivity()).getClient().login(
                mEmail.getText().toString(), mPassword.getText().toString());
        // Make call async
        call.enqueue(new Callback<ResponseBody>() {
            // SUCCESSFUL Login
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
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
                Toast.makeText(getActivity(), "Error logging in.", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
