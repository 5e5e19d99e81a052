/*
 * Draws a coloured gradient strip under each visible RecyclerView child, cycling through seven
 * gradient drawables. onDrawOver runs after the children are drawn, so the strips paint on top of
 * item content. For each child it loads the drawable for that child's index modulo 7 through
 * getGradient, then sizes it to the parent's inner width and to the drawable's intrinsic height,
 * just below the child's bottom margin.
 */
package com.jalvovio.findmyscout.decorations;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.jalvovio.findmyscout.R;

public class GradientDividerItemDecoration extends RecyclerView.ItemDecoration {

    private String TAG = "GradientDecoration";
    /**
     * The context is ignored; drawables are loaded on every draw from the parent's own context
     * instead.
     */
    public GradientDividerItemDecoration(Context context) {}

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The strip spans the parent's width minus its left and right padding, the same for every
        // child.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        // i is the position among currently attached children, not the adapter position, so the
        // topmost attached child always gets gradient_divider_0, whatever item it shows.
        for (int i = 0; i < childCount; i++) {
            GradientDrawable divider = getGradient(parent.getContext(), i);
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The strip starts below the child's bottom margin, so a margin leaves a gap between
            // item and strip.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    private GradientDrawable getGradient(Context c, int index) {
        Log.d(TAG, "UPDATING GRADIENT");
        GradientDrawable gradientDrawable;
        // With a non-negative index this yields 0 to 6, for example index 9 gives 9 % 7 = 2 and
        // gradient_divider_2, so the default branch only repeats case 0.
        switch (index % 7) {
            case 0:
                // The cast assumes each resource inflates to a GradientDrawable, such as a shape
                // drawable; any other drawable type throws ClassCastException here.
                gradientDrawable = (GradientDrawable) c.getResources().getDrawable(R.drawable.gradient_divider_0);
                break;
            case 1:
                gradientDrawable = (GradientDrawable) c.getResources().getDrawable(R.drawable.gradient_divider_1);
                break;
            case 2:
                gradientDrawable = (GradientDrawable) c.getResources().getDrawable(R.drawable.gradient_divider_2);
                break;
            case 3:
                gradientDrawable = (GradientDrawable) c.getResources().getDrawable(R.drawable.gradient_divider_3);
                break;
            case 4:
                gradientDrawable = (GradientDrawable) c.getResources().getDrawable(R.drawable.gradient_divider_4);
                break;
            case 5:
                gradientDrawable = (GradientDrawable) c.getResources().getDrawable(R.drawable.gradient_divider_5);
                break;
            case 6:
                gradientDrawable = (GradientDrawable) c.getResources().getDrawable(R.drawable.gradient_divider_6);
                break;
            default:
                gradientDrawable = (GradientDrawable) c.getResources().getDrawable(R.drawable.gradient_divider_0);
                break;
        }

        return gradientDrawable;
    }
}
