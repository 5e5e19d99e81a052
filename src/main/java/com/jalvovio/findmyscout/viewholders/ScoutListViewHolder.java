/*
 * Declares an empty class with no fields or methods.
 */
package com.jalvovio.findmyscout.viewholders;

public class ScoutListViewHolder {
}
