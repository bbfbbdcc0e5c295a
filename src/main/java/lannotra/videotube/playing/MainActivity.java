/*
 * Stores the native ad unit id in the "MyPref" preferences, then builds the home screen from
 * resource arrays of API keys, live playlist names and live playlist ids. On a fresh start it puts
 * a new HomeFragment into android.R.id.content. After a recreation it looks up the fragment the
 * system restored instead. Back presses go to the fragment first, and reach the activity only when
 * the fragment does not consume them.
 */
package lannotra.videotube.playing;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;

import lannotra.videotube.playing.fragment.HomeFragment;
import lannotra.videotube.playing.model.PlayListInfo;

/** The launcher: shows HomeFragment with the API keys and live playlists from the settings. */
public class MainActivity extends AppCompatActivity {
    private HomeFragment homeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Written on every create, recreations included, so the stored id always follows the
        // current resources.
        getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit()
                .putString("admob_native_id", getString(R.string.admob_native_id)).apply();
        if (savedInstanceState != null) {
            // The fragment manager has restored the home screen with its arguments.
            homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
            // Returning here keeps a second HomeFragment from being placed over the restored one;
            // homeFragment is still set first because onBackPressed needs it.
            return;
        }
        String[] names = getResources().getStringArray(R.array.live_playlist_names);
        String[] ids = getResources().getStringArray(R.array.live_playlist_ids);
        ArrayList<PlayListInfo> livePlaylists = new ArrayList<>();
        // Names and ids are paired by index, so ids must hold at least as many entries as names or
        // ids[i] throws.
        for (int i = 0; i < names.length; i++) {
            livePlaylists.add(new PlayListInfo(names[i], ids[i]));
        }
        ArrayList<String> apiKeys = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.api_keys)));
        homeFragment = HomeFragment.newInstance(apiKeys, livePlaylists);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, homeFragment).commit();
    }

    @Override
    public void onBackPressed() {
        if (!homeFragment.onBackPressed()) {
            // Reached only when the fragment handled nothing; on the home tab this finishes the
            // activity.
            super.onBackPressed();
        }
    }
}
