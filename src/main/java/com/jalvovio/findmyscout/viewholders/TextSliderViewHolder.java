/*
 * Holds public references to a label, a value text view and a seek bar.
 */
package com.jalvovio.findmyscout.viewholders;

import android.support.v7.widget.AppCompatSeekBar;
import android.widget.TextView;

public class TextSliderViewHolder implements FindMyScoutViewHolder {
    public TextView label;
    public TextView value;

    public AppCompatSeekBar seekBar;
}
