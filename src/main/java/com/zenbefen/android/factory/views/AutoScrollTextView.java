/*
 * Draws its own text in onDraw at an x that starts at the window width and moves one pixel left
 * per frame. init caches the text width and window width and resets the offset. startScroll then
 * starts the redraw loop.
 */
package com.zenbefen.android.factory.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * A one-line notice that scrolls its text from the right edge of the window to the left, over
 * and over, once startScroll is called.
 */
public class AutoScrollTextView extends TextView {

    private float textLength;
    private float windowWidth;
    private float step;
    private boolean isStarting;

    public AutoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Measures the text and the window; call after setText.
     */
    public void init(WindowManager windowManager) {
        // The width is measured once, so text set later is not remeasured until init runs again.
        textLength = getPaint().measureText(getText().toString());
        windowWidth = windowManager.getDefaultDisplay().getWidth();
        step = 0;
    }

    public void startScroll() {
        isStarting = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The baseline is the text size plus the top padding.
        float y = getTextSize() + getPaddingTop();
        canvas.drawText(getText().toString(), windowWidth - step, y, getPaint());
        if (isStarting) {
            // With a 1080 px window and 500 px of text, step climbs to 1581, where x = -501 and
            // the text is fully off the left edge; step then wraps to 0.
            step = step > textLength + windowWidth ? 0 : step + 1;
            // Posts the next frame every time, so the loop runs until the view stops drawing.
            postInvalidateOnAnimation();
        }
    }
}
