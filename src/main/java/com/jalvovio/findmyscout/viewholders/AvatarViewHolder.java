/*
 * Holds public references to a circular image view and an editable text field.
 */
package com.jalvovio.findmyscout.viewholders;

import android.widget.EditText;

import de.hdodenhof.circleimageview.CircleImageView;

public class AvatarViewHolder implements FindMyScoutViewHolder {
    public CircleImageView imageView;
    public EditText scoutName;

}
