/*
 * Holds public references to a text label and an image view.
 */
package com.jalvovio.findmyscout.viewholders;

import android.widget.ImageView;
import android.widget.TextView;

public class TextEndImageViewHolder implements FindMyScoutViewHolder {

    public TextView label;
    public ImageView mImage;
}
