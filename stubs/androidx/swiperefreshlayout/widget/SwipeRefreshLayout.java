// Stand-in for androidx's SwipeRefreshLayout: a FrameLayout that turns a pull down from the top of
// its child into a refresh. It draws no spinner.
package androidx.swiperefreshlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Wraps one scrollable child. A touch that goes down and then more than four touch slops below the
 * down point, while the child cannot scroll up, sets refreshing and calls the listener once for
 * that gesture.
 */
public class SwipeRefreshLayout extends FrameLayout {

    /** Told when a pull asks for a refresh. */
    public interface OnRefreshListener {
        void onRefresh();
    }

    private final int pullDistance;
    private OnRefreshListener listener;
    private boolean refreshing;
    private float downY;
    /** True from a down event until the gesture has triggered or ended. */
    private boolean tracking;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pullDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** Colours of the spinner; ignored, as no spinner is drawn. */
    public void setColorSchemeResources(int... colorResIds) {
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Watches every touch for a pull, then passes it on as usual. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                tracking = true;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // This fires during the move, and again even while already refreshing. The
                // androidx layout fires only on release, and ignores pulls while refreshing.
                if (tracking && ev.getY() - downY > pullDistance && !childCanScrollUp()) {
                    tracking = false;
                    setRefreshing(true);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                }
                if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    tracking = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Takes touches the child leaves, so the rest of the gesture still comes here. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return true;
    }

    private boolean childCanScrollUp() {
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        return child != null && child.canScrollVertically(-1);
    }
}
