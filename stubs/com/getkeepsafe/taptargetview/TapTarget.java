// Stand-in for TapTargetView (com.getkeepsafe.taptargetview): the view a hint points at, with the
// hint's title and description.
package com.getkeepsafe.taptargetview;

import android.view.View;

public class TapTarget {

    final View view;
    final CharSequence title;
    final CharSequence description;
    boolean transparentTarget;

    private TapTarget(View view, CharSequence title, CharSequence description) {
        this.view = view;
        this.title = title;
        this.description = description;
    }

    public static TapTarget forView(View view, CharSequence title, CharSequence description) {
        return new TapTarget(view, title, description);
    }

    public TapTarget transparentTarget(boolean transparent) {
        this.transparentTarget = transparent;
        return this;
    }
}
