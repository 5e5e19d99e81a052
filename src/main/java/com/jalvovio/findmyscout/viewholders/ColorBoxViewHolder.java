/*
 * Holds public references to a plain view, a text label and a seek bar.
 */
package com.jalvovio.findmyscout.viewholders;

import android.support.v7.widget.AppCompatSeekBar;
import android.view.View;
import android.widget.TextView;

public class ColorBoxViewHolder implements FindMyScoutViewHolder {
    public View colorBox;
    public TextView label;
    public AppCompatSeekBar seekbar;
}
