/*
 * Keeps one overlay window per service instance, holding a WebView and a title. It is built on the
 * first start command carrying the playing action and reused by later ones. Each play call records
 * the list, position and playlist id, so previous and next can step through neighbouring Items.
 * The static sInstance lets startVid send a new video to the running service without another
 * start. Closing removes the window, destroys the WebView and clears sInstance; after that,
 * startVid does nothing until a new start command arrives.
 */
package lannotra.videotube.playing.player;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.List;

import lannotra.videotube.playing.R;
import lannotra.videotube.playing.model.Item;

/**
 * The floating player: one window over other apps whose WebView plays a video from YouTube's
 * embed page, with previous, next and close controls that step through the list it was handed.
 */
public class YouTubePlayerService extends Service {
    /**
     * Set in onStartCommand and cleared in closeWindow; being static, it reaches the running
     * service without binding.
     */
    private static YouTubePlayerService sInstance;
    private WindowManager windowManager;
    private View playerView;
    private WebView webView;
    private TextView title;
    /**
     * play and step cast its elements to Item, so callers must pass a list holding only Items.
     */
    private List<Object> mListData;
    private int mPosition;
    private String mPlaylistId;

    /** Hands a new video and list to the running player. */
    public static void startVid(String videoId, String playlistId, List<Object> list, int position) {
        // With no running instance the call is dropped.
        if (sInstance != null) {
            sInstance.play(videoId, playlistId, list, position);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or any other action changes nothing; only the return value applies.
        if (intent != null && "com.ins.floating.ytube.action.playingweb".equals(intent.getAction())) {
            // The window is added once; later start commands reuse it and only change what plays.
            if (playerView == null) {
                showWindow();
            }
            // Set after showWindow, because play writes to title and webView, which exist only
            // from then on.
            sInstance = this;
            play(intent.getStringExtra("VID_ID"), intent.getStringExtra("PLAYLIST_ID"),
                    (List<Object>) intent.getSerializableExtra("LIST_DATA"), intent.getIntExtra("CURRENT_POS", 0));
        }
        // After the process is killed, the system does not recreate the service unless a new
        // intent arrives.
        return START_NOT_STICKY;
    }

    private void showWindow() {
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        playerView = LayoutInflater.from(this).inflate(R.layout.player_window, null);
        title = playerView.findViewById(R.id.playerTitle);
        webView = playerView.findViewById(R.id.playerWeb);
        webView.getSettings().setJavaScriptEnabled(true);
        // Lets the embed page autoplay without a tap inside the WebView.
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        playerView.findViewById(R.id.btnPrevious).setOnClickListener(v -> step(-1));
        playerView.findViewById(R.id.btnNext).setOnClickListener(v -> step(1));
        playerView.findViewById(R.id.btnClose).setOnClickListener(v -> {
            closeWindow();
            stopSelf();
        });
        // From Android O the window uses TYPE_APPLICATION_OVERLAY, and TYPE_PHONE before that;
        // FLAG_NOT_FOCUSABLE leaves key input with the app underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        windowManager.addView(playerView, params);
    }

    private void step(int direction) {
        int position = mPosition + direction;
        // Out-of-range steps are ignored, so previous on the first entry and next on the last do
        // nothing. For example, next from position 11 plays the entry at 12.
        if (position >= 0 && position < mListData.size()) {
            Item item = (Item) mListData.get(position);
            // As HomeFragment finds it: playlist entries point at their video through resourceId.
            play(item.getSnippet().getResourceId() != null ? item.getSnippet().getResourceId().getVideoId() : item.getId(),
                    mPlaylistId, mListData, position);
        }
    }

    private void play(String videoId, String playlistId, List<Object> list, int position) {
        mListData = list;
        mPosition = position;
        mPlaylistId = playlistId;
        // The title comes from list[position] and the page from videoId, so callers must pass a
        // matching pair.
        title.setText(((Item) list.get(position)).getSnippet().getTitle());
        // For example, id Video11 with no playlist loads the embed path for Video11 plus
        // "?autoplay=1"; a non-empty playlist id appends "&list=" and that id.
        webView.loadUrl("https://www.youtube.com/embed/" + videoId + "?autoplay=1"
                + (playlistId == null || playlistId.isEmpty() ? "" : "&list=" + playlistId));
    }

    private void closeWindow() {
        if (playerView != null) {
            windowManager.removeView(playerView);
            webView.destroy();
            // Cleared so a second closeWindow call, such as the one in onDestroy after the close
            // button, skips removing the view again.
            playerView = null;
        }
        sInstance = null;
    }

    @Override
    public void onDestroy() {
        closeWindow();
        super.onDestroy();
    }
}
