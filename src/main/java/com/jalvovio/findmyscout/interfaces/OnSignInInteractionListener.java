/*
 * Lets sign-in screens route requests by class and method name and share the host's loader.
 */
package com.jalvovio.findmyscout.interfaces;

import android.os.Bundle;

public interface OnSignInInteractionListener {
    void onFragmentInteraction(String fragmentClassName, String method, Bundle arguments);
    boolean isLoaderVisible();
    void showLoader();
    void hideLoader();
}
