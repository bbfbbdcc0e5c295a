/*
 * A SwipeRefreshLayout with only the context-and-attributes constructor, so it can be inflated
 * from XML layouts.
 */
package lannotra.videotube.playing.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class CustomSwipeRefresh extends SwipeRefreshLayout {
    public CustomSwipeRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
