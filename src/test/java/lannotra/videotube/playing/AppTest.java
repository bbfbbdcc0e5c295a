/*
 * Base for Robolectric tests that drive the whole app. serve starts a local YouTube Data API
 * server from a JSON catalogue, and open builds MainActivity and waits until its list has loaded.
 * Further helpers select tabs, tap views and rows, and read the visible rows. catalogue and videos
 * build the JSON by concatenation, so their arguments must already be valid JSON fragments. After
 * each test the server is stopped.
 */
package lannotra.videotube.playing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Start;
import standin.YouTubeApiServer;

/** Runs the app from MainActivity against the YouTube Data API stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected YouTubeApiServer api;
    protected MainActivity activity;

    /** A catalogue that knows the given keys and holds the given videos and playlists. */
    protected static String catalogue(String keys, String videos, String playlists) {
        // Example: catalogue("\"k\"", "", "") gives {"keys":["k"],"videos":[],"playlists":{}}.
        return "{\"keys\":[" + keys + "],\"videos\":[" + videos + "],\"playlists\":{" + playlists + "}}";
    }

    /** count videos "prefix i" of one region and category, with ids "prefix" + i. */
    protected static String videos(String prefix, int count, String region, int category) {
        StringBuilder videos = new StringBuilder();
        // Example: videos("Popular", 2, "US", 10) gives ids Popular0 and Popular1, titled "Popular
        // 0" and "Popular 1", joined by one comma; a count of 0 gives an empty string.
        for (int i = 0; i < count; i++) {
            videos.append(i == 0 ? "" : ",").append(String.format("{\"id\":\"%s%d\",\"title\":\"%s %d\",\"channelTitle\":\"Channel\","
                    + "\"regionCode\":\"%s\",\"categoryId\":%d}", prefix, i, prefix, i, region, category));
        }
        return videos.toString();
    }

    protected void serve(String catalogue) throws Exception {
        // Must run before open, because the activity fetches its list as soon as it is created.
        api = new YouTubeApiServer(catalogue);
    }

    protected void open() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Start.awaitList(activity);
    }

    protected List<String> rows() {
        return Start.rows(activity.findViewById(R.id.listItemsView));
    }

    protected void selectTab(int position) throws Exception {
        ((TabLayout) activity.findViewById(R.id.headerTab)).getTabAt(position).select();
        Start.awaitList(activity);
    }

    protected void tap(int viewId) throws Exception {
        activity.findViewById(viewId).performClick();
        Start.awaitList(activity);
    }

    protected void tapRow(int position) {
        RecyclerView list = activity.findViewById(R.id.listItemsView);
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        // Scrolling and idling the main looper first lays the row out; without them
        // findViewHolderForAdapterPosition returns null for off-screen rows. No list wait follows
        // the click.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    protected boolean gridShown() {
        // True when the category grid is visible and the list container is gone.
        return activity.findViewById(R.id.lnCategories).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.swipe_refresh).getVisibility() == View.GONE;
    }

    @After
    public void stopApi() {
        if (api != null) {
            api.stop();
        }
    }
}
