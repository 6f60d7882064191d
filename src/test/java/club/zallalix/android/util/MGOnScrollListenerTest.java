/*
 * Feeds MGOnScrollListener scroll positions and scroll-state changes directly, passing a null list
 * view, and counts the calls to onDataLoadRequest. The arguments to onScroll are first visible
 * item, visible count and total count.
 */
package club.zallalix.android.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static android.widget.AbsListView.OnScrollListener.SCROLL_STATE_FLING;
import static android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MGOnScrollListenerTest {

    /** Endless scroll: the next page is asked for only when the list stops at its end, never for an empty list. */
    @Test
    public void loadsOnIdleAtTheEndOnly() {
        final int[] loads = {0};
        MGOnScrollListener listener = new MGOnScrollListener() {
            @Override
            public void onDataLoadRequest() {
                loads[0]++;
            }
        };
        // 0 + 0 of 0 is an empty list, so stopping there must not request data.
        listener.onScroll(null, 0, 0, 0);
        listener.onScrollStateChanged(null, SCROLL_STATE_IDLE);
        assertEquals("empty list", 0, loads[0]);
        // 10 + 5 = 15 is short of 20 items, so stopping here loads nothing.
        listener.onScroll(null, 10, 5, 20);
        listener.onScrollStateChanged(null, SCROLL_STATE_IDLE);
        assertEquals("short of the end", 0, loads[0]);
        // 15 + 5 = 20 reaches the end, but a fling does not load. Only the IDLE state that follows
        // triggers the single request.
        listener.onScroll(null, 15, 5, 20);
        listener.onScrollStateChanged(null, SCROLL_STATE_FLING);
        assertEquals("still moving", 0, loads[0]);
        listener.onScrollStateChanged(null, SCROLL_STATE_IDLE);
        assertEquals("stopped at the end", 1, loads[0]);
    }
}
