/*
 * Takes a serialized list of offline videos and a start index (default 0) from the intent, and
 * plays them in a VideoView that is the whole content view, with standard media controls. play
 * shows the current entry's title and loads its file path. The completion listener advances mIndex
 * and calls play again, so playback walks forward through the list and stops after the last entry.
 */
package lannotra.videotube.playing.offlineplayer;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import lannotra.videotube.playing.model.VideoOfflineInfo;

/** Plays downloaded videos full screen: EXTRA_VIDEOS from EXTRA_INDEX on, each after the other. */
public class FullScreenVideoPlayerActivity extends AppCompatActivity {
    private List<VideoOfflineInfo> mVideos;
    private int mIndex;
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVideos = (List<VideoOfflineInfo>) getIntent().getSerializableExtra("EXTRA_VIDEOS");
        mIndex = getIntent().getIntExtra("EXTRA_INDEX", 0);
        videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnCompletionListener(mp -> {
            // For example, with three videos started at index 1, the first completion plays index
            // 2; the next completion finds 2 == size - 1 and does nothing.
            if (mIndex < mVideos.size() - 1) {
                mIndex++;
                play();
            }
        });
        play();
    }

    private void play() {
        setTitle(mVideos.get(mIndex).getTitle());
        videoView.setVideoPath(mVideos.get(mIndex).getData());
        videoView.start();
    }
}
