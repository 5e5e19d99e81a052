/*
 * Empty marker interface that lets several holder classes share one type.
 */
package com.jalvovio.findmyscout.viewholders;

public interface FindMyScoutViewHolder {
}
