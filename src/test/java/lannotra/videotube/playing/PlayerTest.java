/*
 * Covers starting the floating player from a home list of 50 videos, which with ads makes 60 rows.
 * Taps are turned away until storage permission and then overlay permission are in place. With
 * both granted, a tap starts the player service with the tapped video, its position among videos
 * only, and the list without ads. The test then runs the service itself, steps through neighbours,
 * sends a second tap to the running service and closes the window.
 */
package lannotra.videotube.playing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.List;
import java.util.stream.Collectors;

import lannotra.videotube.playing.model.Item;
import lannotra.videotube.playing.player.YouTubePlayerService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class PlayerTest extends AppTest {
    @Before
    public void homeListWithAds() throws Exception {
        // Fifty videos, so ads are mixed into the rows and adapter positions differ from video
        // positions.
        serve(catalogue("\"YOUR_API_KEY_1\"", videos("Video", 50, "US", 10), ""));
        open();
    }

    @Test
    public void permissionsAreAskedBeforeThePlayerStarts() {
        tapRow(0);
        // The first tap, without storage permission, only requests it, with write listed first.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        tapRow(0);
        // With storage granted but no overlay permission, the tap opens the overlay settings
        // screen and starts no service.
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());
    }

    @Test
    public void aTappedVideoPlaysInTheFloatingWindow() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
        // Ads sit at rows 5 and 11, so row 13 is the twelfth video, Video11, at index 11 of the
        // list without ads.
        tapRow(13);
        Intent intent = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals("com.ins.floating.ytube.action.playingweb", intent.getAction());
        assertEquals("Video11", intent.getStringExtra("VID_ID"));
        assertEquals(11, intent.getIntExtra("CURRENT_POS", -1));
        List<Object> list = (List<Object>) intent.getSerializableExtra("LIST_DATA");
        assertEquals(50, list.size());
        // No ad objects are passed, so the service's casts to Item hold.
        assertTrue(list.stream().allMatch(o -> o instanceof Item));

        // Robolectric only records started services, so the service is built and started here with
        // the captured intent.
        Robolectric.buildService(YouTubePlayerService.class, intent).create().startCommand(0, 1);
        List<View> windows = playerWindows();
        assertEquals(1, windows.size());
        View window = windows.get(0);
        assertPlaying(window, "Video11", "Video 11");
        // Next from 11 gives 12; the two previous presses that follow go from 12 to 10.
        window.findViewById(R.id.btnNext).performClick();
        assertPlaying(window, "Video12", "Video 12");
        window.findViewById(R.id.btnPrevious).performClick();
        window.findViewById(R.id.btnPrevious).performClick();
        assertPlaying(window, "Video10", "Video 10");

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(activity, YouTubePlayerService.class);
        // Reports the player service as running, so the next tap goes through startVid to the live
        // instance instead of starting the service again.
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
        // Row 2 lies before the first ad, so it is Video2 at index 2.
        tapRow(2);
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());
        assertPlaying(window, "Video2", "Video 2");

        window.findViewById(R.id.btnClose).performClick();
        // Close removes the window, so no view holding the player's WebView is left.
        assertTrue(playerWindows().isEmpty());
    }

    private static List<View> playerWindows() {
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
        // Keeps only views that contain playerWeb, so other windows are not counted.
        return windows.stream().filter(view -> view.findViewById(R.id.playerWeb) != null).collect(Collectors.toList());
    }

    private static void assertPlaying(View window, String videoId, String title) {
        // The chart list has no playlist id, so the expected URL carries no list parameter.
        assertEquals("https://www.youtube.com/embed/" + videoId + "?autoplay=1", shadowOf((WebView) window.findViewById(R.id.playerWeb)).getLastLoadedUrl());
        assertEquals(title, ((TextView) window.findViewById(R.id.playerTitle)).getText().toString());
    }
}
