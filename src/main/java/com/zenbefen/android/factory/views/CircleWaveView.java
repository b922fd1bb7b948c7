/*
 * Draws three circles from the centre whose radius grows and alpha falls with the uptime clock,
 * and redraws itself every frame. setWaveColor sets the one paint colour shared by all the waves.
 */
package com.zenbefen.android.factory.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circles that widen and fade from the centre, in the wave colour.
 */
public class CircleWaveView extends View {

    private static final int WAVES = 3;
    private static final long PERIOD = 3000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWaveColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        int color = paint.getColor();
        for (int i = 0; i < WAVES; i++) {
            // Waves are spaced a third of the 3000 ms period apart. At uptime 4000, the phases are
            // 1000/3000 ≈ 0.33, 5000 % 3000 = 2000 → 0.67, and 0.0.
            float phase = ((SystemClock.uptimeMillis() + i * PERIOD / WAVES) % PERIOD) / (float) PERIOD;
            // Alpha is 255 at the centre and falls to 0 as the circle reaches the smaller
            // half-side.
            paint.setAlpha((int) (255 * (1 - phase)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * phase, paint);
        }
        // setAlpha changes the colour itself, so the saved colour is put back for the next frame
        // and for getColor.
        paint.setColor(color);
        postInvalidateOnAnimation();
    }
}
