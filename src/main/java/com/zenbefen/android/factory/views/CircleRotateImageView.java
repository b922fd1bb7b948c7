/*
 * An ImageView whose resetRoatate cancels any running view animation and sets the rotation back to
 * 0 degrees.
 */
package com.zenbefen.android.factory.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A round icon that can be turned; resetRoatate stands it upright again.
 */
public class CircleRotateImageView extends ImageView {

    public CircleRotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void resetRoatate() {
        // Clearing the animation first keeps it from turning the view again after the reset.
        clearAnimation();
        setRotation(0);
    }
}
