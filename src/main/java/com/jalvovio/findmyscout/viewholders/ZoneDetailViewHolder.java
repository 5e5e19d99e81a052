/*
 * Holds public references to two text views, a seek bar, a switch, an editable field and an image
 * view, and does not implement the shared interface.
 */
package com.jalvovio.findmyscout.viewholders;

import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class ZoneDetailViewHolder {

    public TextView label;
    public TextView value;

    public AppCompatSeekBar seekbar;

    public SwitchCompat mSwitch;

    public EditText editText;

    public ImageView imageView;

}
