/*
 * A TextView that draws a flat light-grey rectangle over its padded content area whenever its text
 * is empty. An empty label therefore shows as a bar instead of blank space.
 */
package com.velvinex.hrtdoctor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * A TextView that shows a grey placeholder bar while it has no text yet (data still loading).
 */
public class LoaderTextView extends AppCompatTextView {
    private final Paint placeholder = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LoaderTextView(Context context) {
        this(context, null);
    }

    public LoaderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The one-argument constructor reaches this colour setup through this(context, null).
        placeholder.setColor(Color.parseColor("#EEEEEE"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bar is drawn after super.onDraw, so it sits on top of any hint. setText invalidates
        // the view, so the bar is gone on the next draw once text arrives.
        if (TextUtils.isEmpty(getText())) {
            canvas.drawRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                    getHeight() - getPaddingBottom(), placeholder);
        }
    }
}
