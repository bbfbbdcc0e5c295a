/*
 * Drives the Trending and Live tabs of the home screen against a catalogue served over local HTTP.
 * It checks that each category button sends a request carrying its own filter and lists only
 * matching videos, and that back steps from a list to the button grid and then to the first tab.
 * It checks that a tab keeps its open list across tab switches, and that a button with no matching
 * playlist sends nothing.
 */
package lannotra.videotube.playing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import lannotra.videotube.playing.fragment.HomeFragment;
import lannotra.videotube.playing.model.PlayListInfo;

import org.junit.Test;

public class TrendLiveTest extends AppTest {
    /**
     * The key is quoted because it is spliced into catalogue JSON, and it must equal the key
     * handed to HomeFragment below, or the server answers 400.
     */
    private static final String KEYS = "\"YOUR_API_KEY_1\"";

    @Test
    public void eachTrendingButtonLoadsItsCategoryAndBackReturnsToTheGrid() throws Exception {
        // There is one video per category (10, 20, 24, 1), so each list having exactly one row
        // shows the category filter worked.
        serve(catalogue(KEYS, videos("Music", 1, "US", 10) + "," + videos("Gaming", 1, "US", 20) + ","
                + videos("Show", 1, "US", 24) + "," + videos("Film", 1, "US", 1), ""));
        open();
        selectTab(1);
        assertEquals("Trending", activity.getTitle().toString());
        assertTrue(gridShown());
        int[] buttons = {R.id.btnFirst, R.id.btnSecond, R.id.btnThird, R.id.btnFour};
        String[] titles = {"Music 0", "Gaming 0", "Show 0", "Film 0"};
        int[] categories = {10, 20, 24, 1};
        for (int i = 0; i < 4; i++) {
            // From the second button on, back must first close the previous list.
            if (i > 0) {
                activity.onBackPressed();
                assertTrue(gridShown());
            }
            tap(buttons[i]);
            assertFalse(gridShown());
            // The surrounding "&" stop category 1 from also matching 10 or 24.
            assertTrue(api.requests.get(api.requests.size() - 1).contains("&videoCategoryId=" + categories[i] + "&"));
            assertEquals(List.of(titles[i] + " | Channel"), rows());
        }
        // Back from Live with its grid showing goes to the first tab.
        selectTab(2);
        activity.onBackPressed();
        assertEquals(0, ((TabLayout) activity.findViewById(R.id.headerTab)).getSelectedTabPosition());
        // Trending still shows the last list opened, Film.
        selectTab(1);
        assertFalse(gridShown());
        assertEquals(List.of("Film 0 | Channel"), rows());
        activity.onBackPressed();
        assertTrue(gridShown());
        activity.onBackPressed();
        assertEquals(0, ((TabLayout) activity.findViewById(R.id.headerTab)).getSelectedTabPosition());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void liveButtonsLoadTheMatchingPlaylistAndNoMatchAsksNothing() throws Exception {
        // The playlist order Live1, Live0 must be kept in the rows, so "Live 1" comes first.
        serve(catalogue(KEYS, videos("Live", 2, "US", 10), "\"YOUR_LIVE_SPORTS_PLAYLIST_ID\":[\"Live1\",\"Live0\"]"));
        open();
        selectTab(2);
        assertTrue(gridShown());
        tap(R.id.btnThird);
        // Index 1 assumes exactly one request before this tap.
        assertTrue(api.requests.get(1).contains("playlistItems?part=snippet&maxResults=50&playlistId=YOUR_LIVE_SPORTS_PLAYLIST_ID&"));
        assertEquals(List.of("Live 1 | LIVE · Channel", "Live 0 | LIVE · Channel"), rows());
        selectTab(1);
        assertTrue(gridShown());
        selectTab(2);
        assertFalse(gridShown());
        assertEquals(2, rows().size());

        // Only a Sports playlist is configured, so the first button has nothing to match.
        ArrayList<PlayListInfo> onlySports = new ArrayList<>(List.of(new PlayListInfo("Sports", "YOUR_LIVE_SPORTS_PLAYLIST_ID")));
        activity.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, HomeFragment.newInstance(new ArrayList<>(List.of("YOUR_API_KEY_1")), onlySports)).commitNow();
        selectTab(2);
        int requests = api.requests.size();
        tap(R.id.btnFirst);
        assertEquals(requests, api.requests.size());
        assertEquals(0, rows().size());
    }
}
