/*
 * Stand-in for DragTopLayout (served by no registry): a vertical container whose layout gives it
 * exactly two children, child 0 the header and child 1 the content below it. While touch mode is
 * on, a vertical drag moves the header up out of sight (dragging up) or back down (dragging
 * down), and the content fills the height left below the header.
 */
package github.chenupt.dragtoplayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class DragTopLayout extends FrameLayout {

    private boolean touchMode = true;
    /** The header's top edge: 0 when shown, minus its height when fully collapsed. */
    private int offset = 0;
    private boolean dragging = false;
    private float downY, lastY;
    private final int touchSlop;

    public DragTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Whether dragging the header is allowed, e.g. only while the content's list is at its top. */
    public void setTouchMode(boolean touchMode) {
        this.touchMode = touchMode;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int contentHeight = getMeasuredHeight() - getChildAt(0).getMeasuredHeight() - offset;
        getChildAt(1).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.max(0, contentHeight), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View header = getChildAt(0);
        View content = getChildAt(1);
        int headerBottom = offset + header.getMeasuredHeight();
        header.layout(0, offset, header.getMeasuredWidth(), headerBottom);
        content.layout(0, headerBottom, content.getMeasuredWidth(), headerBottom + content.getMeasuredHeight());
    }

    /** Starts a drag once the finger has moved past the slop in a direction the header can go. */
    private boolean startDrag(MotionEvent ev) {
        float dy = ev.getY() - downY;
        boolean canMove = dy < 0 ? offset > -getChildAt(0).getHeight() : offset < 0;
        if (touchMode && Math.abs(dy) > touchSlop && canMove) {
            dragging = true;
            lastY = ev.getY();
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
            startDrag(ev);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging || startDrag(ev)) {
                    int headerHeight = getChildAt(0).getHeight();
                    int dy = (int) (ev.getY() - lastY);
                    offset = Math.max(-headerHeight, Math.min(0, offset + dy));
                    lastY += dy;
                    requestLayout();
                }
                return true;
            default:
                dragging = false;
                return true;
        }
    }
}
