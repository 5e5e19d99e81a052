/*
 * Declares an empty class with no fields, methods or supertype.
 */
package com.jalvovio.findmyscout.viewholders;

public class EditTextViewHolder {
}
