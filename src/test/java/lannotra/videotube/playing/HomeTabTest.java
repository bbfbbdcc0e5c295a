/*
 * Covers the home tab's chart list: filtering by region, ad spacing, moving on through API keys
 * after a refusal, caching by refresh_time, a late response while another tab is open, and back
 * leaving the app. Each test serves a catalogue and opens MainActivity. It then checks the rows
 * against the request paths the server recorded in api.requests.
 */
package lannotra.videotube.playing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import lannotra.videotube.playing.volley.AppController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.Start;

public class HomeTabTest extends AppTest {
    /**
     * Two keys, so a refused first key leaves one more to try.
     */
    private static final String KEYS = "\"YOUR_API_KEY_1\",\"YOUR_API_KEY_2\"";

    @Test
    public void homeTabShowsTheCountrysPopularVideosWithoutAdsBelowFive() throws Exception {
        // The GB video must not show, because requests carry regionCode US.
        serve(catalogue(KEYS, videos("Popular", 3, "US", 10) + "," + videos("Elsewhere", 1, "GB", 10), ""));
        open();
        assertEquals("VideoTube", activity.getTitle().toString());
        assertEquals(List.of("Popular 0 | Channel", "Popular 1 | Channel", "Popular 2 | Channel"), rows());
        // A single request, because the first key is accepted.
        assertEquals(List.of("/youtube/v3/videos?part=snippet&chart=mostPopular&regionCode=US&maxResults=50&key=YOUR_API_KEY_1"), api.requests);
    }

    @Test
    public void fiftyVideosGetTenAdsSpreadEverySixthRow() throws Exception {
        serve(catalogue(KEYS, videos("Popular", 50, "US", 10), ""));
        open();
        List<String> rows = rows();
        // Fifty videos with an ad after every five give 60 rows; ad rows have i % 6 == 5, that is
        // rows 5, 11, and so on up to 59.
        assertEquals(60, rows.size());
        for (int i = 0; i < rows.size(); i++) {
            assertEquals("row " + i, i % 6 == 5, rows.get(i).endsWith("| Ad"));
        }
    }

    @Test
    public void aRefusedKeyIsFollowedByTheNext() throws Exception {
        serve(catalogue("\"YOUR_API_KEY_2\"", videos("Popular", 2, "US", 10), ""));
        open();
        assertEquals(2, rows().size());
        // The server knows only key 2, so key 1 is tried and refused first.
        assertTrue(api.requests.get(0).endsWith("key=YOUR_API_KEY_1"));
        assertTrue(api.requests.get(1).endsWith("key=YOUR_API_KEY_2"));
    }

    @Test
    public void whenEveryKeyIsRefusedTheSpinnerStopsOnAnEmptyList() throws Exception {
        // An empty key list refuses both keys, one request each, and no row appears.
        serve(catalogue("", videos("Popular", 2, "US", 10), ""));
        open();
        assertEquals(0, rows().size());
        assertEquals(2, api.requests.size());
    }

    @Test
    public void responsesAreCachedForRefreshTimeHours() throws Exception {
        serve(catalogue(KEYS, videos("Popular", 2, "US", 10), ""));
        // A refresh_time of 0 disables caching, so two opens make two requests.
        prefs().edit().putInt("refresh_time", 0).commit();
        open();
        open();
        assertEquals(2, api.requests.size());
        // Without the key the default time applies: the third open fetches and the fourth is
        // served from cache, so the count stops at 3.
        prefs().edit().remove("refresh_time").commit();
        open();
        open();
        assertEquals(3, api.requests.size());
        assertEquals(2, rows().size());
    }

    @Test
    public void aHomeListArrivingAfterTheUserLeftForDownloadsStaysOffThatTab() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        serve(catalogue(KEYS, videos("Popular", 2, "US", 10), ""));
        List<Object> finished = new ArrayList<>();
        // Collects every finished Volley request, which tells when the held home response has been
        // handled.
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(finished::add);
        synchronized (api.requests) { // holds the stand-in's answer until the tab has changed
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            selectTab(3);
        }
        // Once the late response is handled, the downloads tab, which has no media here, must
        // still show no rows.
        Start.await(() -> finished.size() == 1);
        assertEquals(0, rows().size());
        selectTab(0);
        // Returning home shows the two videos that arrived in the meantime.
        assertEquals(2, rows().size());
    }

    @Test
    public void backOnTheHomeTabLeavesTheApp() throws Exception {
        serve(catalogue(KEYS, videos("Popular", 2, "US", 10), ""));
        open();
        // On the home tab the fragment does not consume back, so MainActivity's default handling
        // finishes it.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }
}
