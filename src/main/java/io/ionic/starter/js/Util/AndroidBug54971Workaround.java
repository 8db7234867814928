package io.ionic.starter.js.Util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * Keeps the page above the soft keyboard where adjustResize does not (Android issue 54971): each
 * time the visible part of the window changes height, the content's child takes that height.
 */
public class AndroidBug54971Workaround {

    private final View child;
    private int visibleHeight;

    public static void assistActivity(View content) {
        new AndroidBug54971Workaround(content);
    }

    private AndroidBug54971Workaround(View content) {
        child = ((ViewGroup) content).getChildAt(0);
        child.getViewTreeObserver().addOnGlobalLayoutListener(this::resizeChild);
    }

    private void resizeChild() {
        Rect visible = new Rect();
        child.getWindowVisibleDisplayFrame(visible);
        int height = visible.height();
        // A zero height is ignored, and so is an unchanged one: requestLayout causes another
        // global layout pass, which calls this again.
        if (height > 0 && height != visibleHeight) {
            visibleHeight = height;
            child.getLayoutParams().height = height;
            child.requestLayout();
        }
    }
}
