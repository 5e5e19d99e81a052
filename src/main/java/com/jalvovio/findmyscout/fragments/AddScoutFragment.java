/*
 * Lets the user add a scout by typing a 14-character id or by scanning a QR code, then sends it to
 * the server. onCreate casts the host activity to the tab-bar listener, and onCreateView inflates
 * the layout, binds the views, then wires listeners and styling. The add button checks the length
 * before attemptAddScout posts the username, key and id through the host activity's client. On 200
 * the host refetches scouts and the screen goes back, and on 401 the host is sent to sign-in. A
 * text watcher inserts and removes dashes, keeping lastIndex and loadingText between calls so it
 * can tell typing from deleting and skip the change caused by its own setText.
 */
package com.jalvovio.findmyscout.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvovio.findmyscout.R;
import com.jalvovio.findmyscout.activities.BaseTabBarActivity;
import com.jalvovio.findmyscout.interfaces.OnBaseTabBarInteractionListener;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddScoutFragment extends Fragment {

    private View rootView;
    /**
     * These view fields are null until ButterKnife.bind runs in onCreateView, so anything that
     * touches them must run after binding.
     */
    @BindView(R.id.add_scout_nav_button_left) RelativeLayout mNavButtonLeft;
    @BindView(R.id.qr_code_image_view) ImageView mImageView;
    @BindView(R.id.add_scout_by_qr_button) RelativeLayout mScanQrCodeButton;
    @BindView(R.id.add_scout_by_id_button) Button mAddScoutButton;
    @BindView(R.id.scout_id_edit_text) EditText mScoutEditText;

    private OnBaseTabBarInteractionListener interactionListener;
    /**
     * Text length after the last handled change; comparing the new length with it tells the
     * watcher whether characters were added or removed.
     */
    private int lastIndex = 0;
    private String TAG = "AddScoutFragment";
    /**
     * Set just before the watcher calls setText itself; the nested onTextChanged that this setText
     * fires sees it, does nothing and resets it.
     */
    private boolean loadingText = false;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is attached to its activity by onCreate, so getActivity returns the host
        // here.
        attachInterfaces();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.add_scount_fragment, container, false);
        // Binding must come before the two calls below, which use the bound fields.
        ButterKnife.bind(this, rootView);
        configureClickListeners();
        applyCustomStyles();
        return rootView;
    }



    private void attachInterfaces() {
        FragmentActivity activity = getActivity();
        try {
            // If the cast fails the error is only logged and interactionListener keeps its old
            // value, null on first creation.
            interactionListener = (OnBaseTabBarInteractionListener) getActivity();
        } catch (ClassCastException e) {
            Log.d(TAG, "ERROR: " + activity.toString() + " must implement OnBaseTabBarInteractionListener");
            e.printStackTrace();
        }
    }

    private void applyCustomStyles() {
        // A white 20dp FontAwesome QR-code icon is set as the image view's background.
        mImageView.setBackground(new IconicsDrawable(getActivity())
                .icon(FontAwesome.Icon.faw_qrcode)
                .color(Color.WHITE)
                .sizeDp(20));
        // AllCaps upper-cases input, and the 14-character cap matches the dashed form the watcher
        // builds: 4 + 1 + 4 + 1 + 4 = 14.
        mScoutEditText.setFilters(new InputFilter[] {
                new InputFilter.AllCaps(),
                new InputFilter.LengthFilter(14)
        });
    }

    /**
     * Casts the host to BaseTabBarActivity for the client, username and key, and always sends the
     * fixed name "New Scout"; the call is enqueued and its result arrives later in the callback.
     */
    private void attemptAddScout() {
        ((BaseTabBarActivity) getActivity()).getClient().addScout(
                ((BaseTabBarActivity) getActivity()).getUsername(),
                ((BaseTabBarActivity) getActivity()).getKey(),
                mScoutEditText.getText().toString(),
                "New Scout"
        ).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Only exactly 200 counts as success; any other code, including other 2xx
                    // codes, falls to the error branch.
                    if (response.code() == 200) {
                        Log.d(TAG, "RESPONSE BODY: " + response.body().string());
                        // Asks the host to reload its scout list before leaving this screen.
                        interactionListener.fetchScouts();
                        getActivity().onBackPressed();
                    } else {
                        // A 401 sends the host to sign-in, and the code then still logs and shows
                        // the failure toast below.
                        if (response.code() == 401) {
                            interactionListener.onFragmentInteraction(TAG, "SignInActivity", null);
                        }
                        Log.d(TAG, "Add Scout Response Code: " + response.code());
                        Log.d(TAG, "Error Body: " + response.errorBody().string());
                        Toast.makeText(getActivity(), "Unable to add scout", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.d(TAG, "Exception getting data from response");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Reached when the request could not be completed, for example a network failure,
                // as opposed to a non-200 reply.
                Toast.makeText(getActivity(), "Unable to add scout", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void checkTextField() {
        // The empty check is already covered by the length check, so the id must be exactly 14
        // characters, dashes included.
        if (mScoutEditText.getText().toString().equals("") || mScoutEditText.getText().toString().length() != 14) {
            Toast.makeText(getActivity(), "Enter a valid scout id", Toast.LENGTH_SHORT).show();
        } else {
            attemptAddScout();
        }
    }

    private void configureClickListeners() {
        mAddScoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkTextField();
            }
        });

        mScanQrCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startQrScanner();
            }
        });

        // The left nav button acts like the system back button.
        mNavButtonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        mScoutEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                Log.d(TAG, "START: " + start);
                Log.d(TAG, "BEFORE: " + before);
                Log.d(TAG, "COUNT: " + count);

                // Worked example: typing D after "ABC" makes the length 4, which is not below
                // lastIndex 3, so the text becomes "ABCD-". The nested call is skipped, and
                // lastIndex becomes 5.
                if (loadingText == false) {
                    // Deleting shortens the text below lastIndex; at length 5 or 10 the last
                    // character left is a dash, so "ABCD-" becomes "ABCD" and the dash disappears
                    // along with the character after it.
                    if (lastIndex > charSequence.length()) {
                        if (charSequence.length() == 5 || charSequence.length() == 10)  {
                            Log.d(TAG, "REMOVING DASH");
                            loadingText = true;
                            mScoutEditText.setText(charSequence.subSequence(0, charSequence.length()-1).toString());
                            mScoutEditText.setSelection(mScoutEditText.getText().length());
                        }
                    } else {
                        if (charSequence.length() == 4 || charSequence.length() == 9)  {
                            Log.d(TAG, "ADDING DASH");
                            String newText = charSequence.toString() + "-";
                            loadingText = true;
                            mScoutEditText.setText(newText);
                            mScoutEditText.setSelection(mScoutEditText.getText().length());
                        } else if ((charSequence.length() == 5 && lastIndex == 4) || (charSequence.length() == 10 && lastIndex == 9)) {
                            Log.d(TAG, "ADDING SUFFIX DASH");
                            String newText = charSequence.toString().substring(0, charSequence.toString().length()-1) + "-" + String.valueOf(charSequence.charAt(charSequence.length()-1));
                            loadingText = true;
                            mScoutEditText.setText(newText);
                            mScoutEditText.setSelection(mScoutEditText.getText().length());
                        }
                    }
                    // Read back from the field, so after a rewrite lastIndex holds the rewritten
                    // length, not the length of charSequence.
                    lastIndex = mScoutEditText.getText().toString().length();
                    Log.d(TAG, "last index = " + lastIndex);
                } else {
                    // This branch consumes the single change event caused by the watcher's own
                    // setText.
                    loadingText = false;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    private void startQrScanner() {
        Log.d(TAG, "starting QR scanner");
        // forSupportFragment makes the scan result come back to this fragment's onActivityResult
        // rather than the activity's.
        IntentIntegrator intentIntegrator = IntentIntegrator.forSupportFragment(AddScoutFragment.this);
        // The scanner accepts only QR codes, does not beep, keeps the barcode image and allows
        // rotation.
        intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
        intentIntegrator.setPrompt("Scan Scout QR Code");
        intentIntegrator.setBeepEnabled(false);
        intentIntegrator.setBarcodeImageEnabled(true);
        intentIntegrator.setOrientationLocked(false);
        intentIntegrator.initiateScan();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.d(TAG, "onActivityResult");
        // parseActivityResult returns null for results that did not come from the scanner, so
        // those are ignored here.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            // Null contents means the scan was cancelled.
            if(result.getContents() == null) {
                Toast.makeText(getActivity(), "Cancelled", Toast.LENGTH_SHORT).show();
            } else {
                // setText runs the field's input filters, so the scanned value is upper-cased and
                // cut to 14 characters; it also passes through the dash watcher as a single
                // change.
                mScoutEditText.setText(result.getContents());
            }
        }
    }
}
