/*
 * Covers the downloads tab at tab position 3. Without storage permission, selecting the tab
 * requests write then read and falls back to the home tab and its list. With permission, videos
 * inserted into MediaStore show as title and path rows in title order. Tapping the middle row
 * starts the full-screen player with the whole list and index 1. The player then plays City and
 * moves on to Forest at completion.
 */
package lannotra.videotube.playing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

import lannotra.videotube.playing.model.VideoOfflineInfo;
import lannotra.videotube.playing.offlineplayer.FullScreenVideoPlayerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

public class DownloadsTest extends AppTest {
    /**
     * Alphabetical, matching MediaQuery's sort by title, so row i belongs to NAMES[i].
     */
    private static final String[] NAMES = {"Beach", "City", "Forest"};
    /**
     * Order matters, because assertArrayEquals compares the requested array element by element.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Test
    public void withoutStoragePermissionTheTabAsksForItAndGoesHome() throws Exception {
        // One popular video gives one known home row to check after the fallback.
        serve(catalogue("\"YOUR_API_KEY_1\"", videos("Popular", 1, "US", 10), ""));
        open();
        selectTab(3);
        assertArrayEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(0, ((TabLayout) activity.findViewById(R.id.headerTab)).getSelectedTabPosition());
        assertEquals(List.of("Popular 0 | Channel"), rows());
    }

    @Test
    public void aDownloadedVideoPlaysFullScreenThenTheNext() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        for (String name : NAMES) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.TITLE, name);
            values.put(MediaStore.Video.Media.DISPLAY_NAME, name + ".mp4");
            // Puts the files under a Movies folder, which the row pattern below expects in the
            // path.
            values.put(MediaStore.Video.Media.RELATIVE_PATH, "Movies/");
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }
        serve(catalogue("\"YOUR_API_KEY_1\"", "", ""));
        open();
        selectTab(3);
        List<String> rows = rows();
        assertEquals(3, rows.size());
        for (int i = 0; i < 3; i++) {
            // Each row is the title, " | ", then a file path ending in Movies/, the name and .mp4,
            // for example Beach followed by its path.
            assertTrue(rows.get(i), rows.get(i).matches(NAMES[i] + " \\| /.*/Movies/" + NAMES[i] + ".*\\.mp4"));
        }

        tapRow(1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenVideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("EXTRA_INDEX", -1));
        List<VideoOfflineInfo> videos = (List<VideoOfflineInfo>) intent.getSerializableExtra("EXTRA_VIDEOS");
        // The intent carries all three videos, not only the tapped one; the third entry must match
        // the third row.
        assertEquals(rows.get(2), videos.get(2).getTitle() + " | " + videos.get(2).getData());

        FullScreenVideoPlayerActivity player = Robolectric.buildActivity(FullScreenVideoPlayerActivity.class, intent).setup().get();
        // The player's VideoView is its content view, so it is the only child of
        // android.R.id.content.
        ShadowVideoView video = shadowOf((VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals("City", player.getTitle().toString());
        assertEquals(videos.get(1).getData(), video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // Simulates the end of City, so the listener advances from index 1 to 2.
        video.getOnCompletionListener().onCompletion(null);
        assertEquals("Forest", player.getTitle().toString());
        assertEquals(videos.get(2).getData(), video.getVideoPath());
    }
}
