/*
 * Stand-in for the badge library's BadgeView: a small view that draws a count in a coloured shape.
 * The setters return the view so they can be chained; bind adds it to a parent ViewGroup (on top
 * of the parent's other children) and unbind removes it again.
 */
package com.allenliu.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

public class BadgeView extends View {

    private static final int SHAPE_CIRCLE = 1;
    private static final int SHAPE_RECTANGLE = 2;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    private String count = "";
    private int shape;
    private int badgeGravity = Gravity.LEFT | Gravity.TOP;
    private int widthPx = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int heightPx = ViewGroup.LayoutParams.WRAP_CONTENT;

    public BadgeView(Context context) {
        super(context);
        backgroundPaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setTextSize(10);
    }

    public BadgeView setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
        return this;
    }

    /**
     * Width and height are in dp.
     */
    public BadgeView setWidthAndHeight(int width, int height) {
        widthPx = dpToPx(width);
        heightPx = dpToPx(height);
        return this;
    }

    public BadgeView setBadgeBackground(int color) {
        backgroundPaint.setColor(color);
        invalidate();
        return this;
    }

    /**
     * Size is in sp.
     */
    public BadgeView setTextSize(int size) {
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics()));
        invalidate();
        return this;
    }

    /**
     * Where the badge sits inside a FrameLayout parent; other parents place it by its x and y.
     */
    public BadgeView setBadgeGravity(int gravity) {
        badgeGravity = gravity;
        return this;
    }

    public BadgeView setBadgeCount(String count) {
        this.count = count;
        invalidate();
        return this;
    }

    public BadgeView setShape(int shape) {
        this.shape = shape;
        invalidate();
        return this;
    }

    /**
     * Adds the badge as the last child of parent, so it is drawn over the others.
     */
    public BadgeView bind(ViewGroup parent) {
        unbind();
        if (parent instanceof FrameLayout) {
            parent.addView(this, new FrameLayout.LayoutParams(widthPx, heightPx, badgeGravity));
        } else {
            parent.addView(this, new ViewGroup.LayoutParams(widthPx, heightPx));
        }
        return this;
    }

    public void unbind() {
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a set size the badge fits its text with a little padding.
        int textHeight = (int) (textPaint.descent() - textPaint.ascent());
        int wantedWidth = (int) textPaint.measureText(count) + textHeight / 2;
        int wantedHeight = textHeight + textHeight / 4;
        setMeasuredDimension(resolveSize(Math.max(wantedWidth, wantedHeight), widthMeasureSpec),
                resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        switch (shape) {
            case SHAPE_CIRCLE: {
                float radius = Math.min(getWidth(), getHeight()) / 2f;
                canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, backgroundPaint);
                break;
            }
            case SHAPE_RECTANGLE: {
                canvas.drawRect(bounds, backgroundPaint);
                break;
            }
            default: {
                canvas.drawOval(bounds, backgroundPaint);
                break;
            }
        }
        // The text baseline is placed so the text is centred vertically.
        float baseline = bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(count, bounds.centerX(), baseline, textPaint);
    }

    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }
}
