package com.jalvovio.findmyscout.shared;

import com.jalvovio.findmyscout.activities.BaseTabBarActivity;
import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Hands the device's current push token to the tab-bar activity, which stores it for
 * startTokenService to send.
 */
public class TokenGenerator {

    private BaseTabBarActivity activity;

    public TokenGenerator(BaseTabBarActivity activity) {
        this.activity = activity;
    }

    /**
     * The token is null until the push service has issued one; nothing is stored then.
     */
    public void onTokenRefresh() {
        String token = FirebaseInstanceId.getInstance().getToken();
        if (token != null) {
            activity.setToken(token);
        }
    }
}
