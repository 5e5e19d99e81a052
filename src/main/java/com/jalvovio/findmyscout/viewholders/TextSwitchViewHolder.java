/*
 * Holds public references to a text label and a switch.
 */
package com.jalvovio.findmyscout.viewholders;

import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

public class TextSwitchViewHolder implements FindMyScoutViewHolder {

    public TextView label;
    public SwitchCompat mSwitch;

}
