// Stand-in for MPAndroidChart (com.github.mikephil.charting) 3.1.0: Easing and its EasingFunction.
// Written from the callers, not from the library's source. The stand-in charts draw at once, so the
// function is only handed over.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public class Easing {
    public interface EasingFunction extends TimeInterpolator {
    }

    public static final EasingFunction EaseInOutQuad = new EasingFunction() {
        @Override
        public float getInterpolation(float t) {
            t *= 2f;
            if (t < 1f) return 0.5f * t * t;
            t -= 1f;
            return -0.5f * (t * (t - 2f) - 1f);
        }
    };
}
