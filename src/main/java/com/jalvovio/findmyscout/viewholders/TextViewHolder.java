/*
 * Holds one public reference to a text view, assigned from outside.
 */
package com.jalvovio.findmyscout.viewholders;

import android.widget.TextView;

public class TextViewHolder implements FindMyScoutViewHolder {

    public TextView name;

}
