// Replacement for the auto-scrolling ViewPager library class (Trinea's AutoScrollViewPager), carried
// in ai.welraro.android.sdk.banner: a ViewPager that moves on to the next page at a fixed interval
// while started, pausing while the user touches it and while it is out of the window.
package ai.welraro.android.sdk.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class AutoScrollViewPager extends ViewPager {
    /**
     * The interval is fixed at four seconds here; Trinea's class lets it be changed with
     * setInterval.
     */
    private static final long INTERVAL = 4000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean autoScrolling;

    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                int next = getCurrentItem() + 1;
                // Past the last page it starts again from the first
                setCurrentItem(next < adapter.getCount() ? next : 0);
            }
            handler.postDelayed(this, INTERVAL);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Starts (or restarts) moving one page on every interval; calling it again does not add timers. */
    public void startAutoScroll() {
        autoScrolling = true;
        handler.removeCallbacks(scrollStep);
        handler.postDelayed(scrollStep, INTERVAL);
    }

    public void stopAutoScroll() {
        autoScrolling = false;
        handler.removeCallbacks(scrollStep);
    }

    /** A touch holds the scrolling; it resumes, a full interval later, when the touch ends. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (autoScrolling) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                handler.removeCallbacks(scrollStep);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                handler.removeCallbacks(scrollStep);
                handler.postDelayed(scrollStep, INTERVAL);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScrolling) {
            handler.removeCallbacks(scrollStep);
            handler.postDelayed(scrollStep, INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(scrollStep);
        super.onDetachedFromWindow();
    }
}
