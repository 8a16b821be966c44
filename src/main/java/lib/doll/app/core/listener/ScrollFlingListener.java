package lib.doll.app.core.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * Flings a horizontal strip (the editors' tab bar) along with a horizontal fling gesture.
 */
public class ScrollFlingListener extends GestureDetector.SimpleOnGestureListener {
    public final HorizontalScrollView scrollView;

    public ScrollFlingListener(HorizontalScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A finger moving right (positive velocity) scrolls the strip back to the left.
        scrollView.fling((int) -velocityX);
        return true;
    }
}
