/*
 * Stand-in for the badge library's BadgeFactory: creates the BadgeView that the caller then
 * configures with chained setters and binds to a parent view.
 */
package com.allenliu.badgeview;

import android.content.Context;

public class BadgeFactory {

    private BadgeFactory() {
    }

    public static BadgeView create(Context context) {
        return new BadgeView(context);
    }
}
