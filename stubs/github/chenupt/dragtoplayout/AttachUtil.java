/*
 * Stand-in for AttachUtil of the DragTopLayout library (served by no registry): tells whether a
 * list sits at its very top, so a drag there may move the header instead of the list.
 */
package github.chenupt.dragtoplayout;

import android.widget.AbsListView;

public class AttachUtil {

    /** True when the list is empty or shows its first row at the top. */
    public static boolean isAdapterViewAttach(AbsListView list) {
        if (list.getChildCount() == 0) {
            return true;
        }
        return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }
}
