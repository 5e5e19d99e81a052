/*
 * Stand-in for the bottom-navigation extension library's BottomNavigationViewEx: design's
 * BottomNavigationView with switches for the shifting modes, access to an item's icon view and
 * selection of an item by its position.
 */
package com.ittianyu.bottomnavigationviewex;

import android.content.Context;
import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.widget.BottomNavigationView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class BottomNavigationViewEx extends BottomNavigationView {

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * With shifting mode on only the selected item shows its label; off, every label shows.
     */
    public void enableShiftingMode(boolean enable) {
        setLabelVisibilityMode(enable ? LabelVisibilityMode.LABEL_VISIBILITY_SELECTED
                : LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
    }

    /**
     * With item shifting on the selected item's icon and label move sideways.
     */
    public void enableItemShiftingMode(boolean enable) {
        setItemHorizontalTranslationEnabled(enable);
    }

    /**
     * The icon view of the item at position, or null if the item has no icon view.
     */
    public ImageView getIconAt(int position) {
        // The first child is the menu view; its children are the item views in menu order.
        ViewGroup menuView = (ViewGroup) getChildAt(0);
        ViewGroup itemView = (ViewGroup) menuView.getChildAt(position);
        for (int i = 0; i < itemView.getChildCount(); i++) {
            View child = itemView.getChildAt(i);
            if (child instanceof ImageView) {
                return (ImageView) child;
            }
        }
        return null;
    }

    /**
     * Selects the menu item at position, as a tap on it would.
     */
    public void setCurrentItem(int position) {
        setSelectedItemId(getMenu().getItem(position).getItemId());
    }
}
