/*
 * Stand-in for DraggableView of the forked DraggablePanel library (the fork is served by no
 * registry; the served 1.9 lacks members the app calls). A RelativeLayout whose layout gives it
 * exactly two children: child 0 is the top view (the player), child 1 the bottom view.
 *
 * Maximized, both views have their laid-out size and the bottom view is opaque. Minimized, the top
 * view is scaled down into the bottom-right corner and the bottom view is faded out (alpha 0) and
 * hidden, so touches reach what lies under the panel. Transitions are immediate. The listener
 * hears of a transition once the views have moved but while isMinimized() still gives the state
 * it started from.
 *
 * The minimized top view can be dragged sideways: released past half its width it closes to that
 * side (the panel goes GONE), a tap maximizes it when click-to-maximize is enabled, and any other
 * release puts it back in its corner.
 */
package com.github.pedrovgs;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

public class DraggableView extends RelativeLayout {

    private static final float MINIMIZED_SCALE = 0.5f;

    private DraggableListener listener;
    private Handler handler;
    private boolean minimized = false;
    private boolean clickToMaximize = false;
    private boolean seekBarShown = false;
    private boolean clickedMaximize = false;
    // Only a click-driven minimize would raise this. The app enables click-to-maximize only, so
    // this stand-in has no click-driven minimize and the flag stays down.
    private boolean clickedMinimize = false;

    private boolean dragging = false;
    private float downX, downY;
    private final int touchSlop;

    public DraggableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private View topView() {
        return getChildAt(0);
    }

    private View bottomView() {
        return getChildAt(1);
    }

    public void setDraggableListener(DraggableListener listener) {
        this.listener = listener;
    }

    /** Prepares the handler that runs click-driven transitions after the tap's touch ends. */
    public void initializeTimers() {
        handler = new Handler(getContext().getMainLooper());
    }

    public void setClickToMaximizeEnabled(boolean enabled) {
        clickToMaximize = enabled;
    }

    /** Whether the player's seek bar shows; while it does, touches on the top view stay with it. */
    public void setSeekBarStatus(boolean shown) {
        seekBarShown = shown;
    }

    public void setTopViewHeight(int height) {
        LayoutParams params = (LayoutParams) topView().getLayoutParams();
        params.height = height;
        topView().setLayoutParams(params);
    }

    public boolean isMaximized() {
        return !minimized;
    }

    public boolean isMinimized() {
        return minimized;
    }

    public float getSecondViewAlpha() {
        return bottomView().getAlpha();
    }

    public boolean isClickedMaximize() {
        return clickedMaximize;
    }

    public boolean isClickedMinimize() {
        return clickedMinimize;
    }

    public void setClickedtoMaximize() {
        clickedMaximize = false;
    }

    public void setClickedtoMinimize() {
        clickedMinimize = false;
    }

    public void maximize() {
        place(false);
        listener.smoothSlide();
        listener.onMaximized();
        minimized = false;
    }

    public void minimize() {
        place(true);
        listener.smoothSlide();
        listener.onMinimized();
        minimized = true;
    }

    /** Puts both views where the given state has them. */
    private void place(boolean min) {
        View top = topView();
        float scale = min ? MINIMIZED_SCALE : 1f;
        top.setPivotX(top.getWidth());
        top.setPivotY(top.getHeight());
        top.setScaleX(scale);
        top.setScaleY(scale);
        top.setTranslationX(min ? cornerX() : 0);
        top.setTranslationY(min ? getHeight() - top.getBottom() - margin() : 0);
        bottomView().setAlpha(min ? 0f : 1f);
        bottomView().setVisibility(min ? INVISIBLE : VISIBLE);
    }

    private float margin() {
        return 8 * getResources().getDisplayMetrics().density;
    }

    /** The top view's horizontal shift that puts it, scaled about its right edge, in the corner. */
    private float cornerX() {
        return getWidth() - topView().getRight() - margin();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Sizes change with fullscreen and rotation, so the corner is found again.
        if (minimized && !dragging) {
            place(true);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        Rect hit = new Rect();
        topView().getHitRect(hit);
        if (!hit.contains((int) ev.getX(), (int) ev.getY())) {
            return false;
        }
        listener.onTouchListener();
        if (!minimized || seekBarShown) {
            return false;
        }
        dragging = true;
        downX = ev.getX();
        downY = ev.getY();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return false;
        }
        View top = topView();
        float dx = ev.getX() - downX;
        float baseX = cornerX();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                top.setTranslationX(baseX + dx);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                top.setTranslationX(baseX);
                boolean tap = Math.abs(dx) < touchSlop && Math.abs(ev.getY() - downY) < touchSlop;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dx) > top.getWidth() * MINIMIZED_SCALE / 2) {
                    setVisibility(GONE);
                    if (dx < 0) {
                        listener.onClosedToLeft();
                    } else {
                        listener.onClosedToRight();
                    }
                } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && tap && clickToMaximize) {
                    // The flag is raised first, so the owner can tell the settling onMinimized of
                    // this release from a real minimize; the maximize follows once the touch ends.
                    clickedMaximize = true;
                    listener.clickedToMaximize();
                    listener.onMinimized();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            maximize();
                        }
                    });
                } else {
                    listener.onMinimized();
                }
                break;
            default:
                break;
        }
        return true;
    }
}
