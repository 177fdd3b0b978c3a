package com.garrovo.utils.fileorganizerfree.browser;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Image view that keeps a square shape by matching its height to its width
 */

public class SquareImageView extends AppCompatImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec); // Must be called before getMeasuredWidth() or getMeasuredHeight()

        int width = getMeasuredWidth();
        // The height always equals the measured width, so the view is square whatever height the
        // layout asked for.
        setMeasuredDimension(width, width); // Snap to width
    }
}
