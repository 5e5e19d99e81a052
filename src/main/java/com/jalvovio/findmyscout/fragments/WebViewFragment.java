/*
 * Shows one page in a WebView under a title bar with a back button. The page is picked by an
 * integer "id" argument: 0 loads a bundled changelog asset, 1 to 3 load fixed remote pages, and
 * any other value loads an empty URL. onCreate casts the host activity to the tab-bar listener.
 * onCreateView binds the views, sets the click handler and reads the arguments before it
 * configures the WebView, because the URL choice depends on the id read from the arguments. For
 * remote pages the activity's loader is shown when loading starts and hidden when progress reaches
 * 100.
 */
package com.jalvovio.findmyscout.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvovio.findmyscout.R;
import com.jalvovio.findmyscout.interfaces.OnBaseTabBarInteractionListener;

public class WebViewFragment extends Fragment {
    //View references
    private View rootView;
    @BindView(R.id.webview_title)
    TextView mTitle;
    @BindView(R.id.webview)
    WebView mWebView;
    @BindView(R.id.webview_nav_button_left)
    TextView mBackButton;

    //Class reference
    private OnBaseTabBarInteractionListener interactionListener;
    /**
     * Log tag shared by every log call in this fragment.
     */
    private String TAG = "WebViewFragment";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The listener is captured here, before any view exists, because configureWebView and the
        // progress callback call it. If the cast fails the error is only logged and
        // interactionListener stays null.
        attachInterfaces();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        //Initiate fragment layout
        rootView = inflater.inflate(R.layout.webview_fragment, container, false);
        // Binding has to come first, since the three setup calls below all use the bound fields.
        ButterKnife.bind(this, rootView);   //Bind views

        configureClickListeners();  //Configure click listeners
        // loadArguments must run before configureWebView, because it sets the id field that the
        // URL switch reads.
        loadArguments();  //Load arguments
        configureWebView(); //Configure WebView

        return rootView;
    }

    //------------------------------------------------------------------------------
    //SETUP METHODS
    //------------------------------------------------------------------------------
    private void attachInterfaces() {
        //attach interface to class
        FragmentActivity activity = getActivity();
        try {
            interactionListener = (OnBaseTabBarInteractionListener) getActivity();
        } catch (ClassCastException e) {
            Log.d(TAG, "ERROR: " + activity.toString() + " must implement OnBaseTabBarInteractionListener");
            e.printStackTrace();
        }
    }

    //------------------------------------------------------------------------------
    //ON CLICK LISTENERS
    //------------------------------------------------------------------------------
    private void configureClickListeners() {
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back is handed to the activity's own back handling, which pops this fragment
                // like the system back key.
                getActivity().onBackPressed();
            }
        });
    }

    //------------------------------------------------------------------------------
    //LOAD WEBVIEW
    //------------------------------------------------------------------------------
    private void configureWebView() {
        //get URL
        String url;
        // Example: an argument id of 2 selects the FAQ page. A bundle without an "id" key yields 0
        // from getInt, so it shows the local changelog.
        switch (id) {
            case 0:
                url = "file:///android_asset/changelog.html";
                break;
            case 1:
                url = "https://tracker-site.example/setup";
                break;
            case 2:
                url = "https://tracker-site.example/faq";
                break;
            case 3:
                url = "https://tracker-site.example/company/privacy-policy";
                break;
            default:
                url = "";
        }

        //load URL into WebView
        mWebView.loadUrl(url);
        // The local asset gets no loader. The hide call in onProgressChanged uses the same id != 0
        // test, so a show is only made where a matching hide can follow.
        if (id != 0) interactionListener.showLoader();  //if site not pulling from local assets, show loader

        //prevent sub-URLs from opening in external browser
        mWebView.setWebViewClient(new WebViewClient() {
        // Returning false lets this WebView follow links itself instead of handing them to an
        // external browser.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final WebResourceRequest request) {
            //let the WebView load the URL itself
            return false;
        }
        });

        //track page load progress
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                Log.d(TAG, "NEW PROGRESS: " + newProgress); //print progress

                // Progress runs from 0 to 100, and the loader is hidden only at exactly 100.
                if (newProgress == 100 && id != 0) interactionListener.hideLoader(); //if percent loaded is 100% hide loader
            }
        });
    }

    //------------------------------------------------------------------------------
    //LOAD ARGUMENTS
    //------------------------------------------------------------------------------
    private int id;
    /**
     * Reads the title and page id from the fragment arguments and applies the title right away.
     */
    private void loadArguments() {
        //load bundle
        Bundle bundle = getArguments();

        //load argument
        String title = bundle.getString("title");
        // With no "title" argument the label falls back to the settings title string.
        if (title != null) mTitle.setText(title);   //Set title text label
        else mTitle.setText(getResources().getString(R.string.settings_title));  //Update title label
        // A missing key gives 0 here, which configureWebView treats as the local changelog.
        id = bundle.getInt("id");   //get ID
    }
}
