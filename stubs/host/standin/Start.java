// The start. There is no device here: Robolectric is the app's host. This starts the YouTube Data
// API stand-in with the sample catalogue, opens MainActivity as the launcher would, waits for the
// home list, prints what the screen shows and draws it to target/start.png.
// Run it with: mvn -q test -Dtest=Start
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import lannotra.videotube.playing.MainActivity;
import lannotra.videotube.playing.R;
import lannotra.videotube.playing.views.CustomSwipeRefresh;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        YouTubeApiServer api = new YouTubeApiServer(Files.readString(Paths.get("stubs/host/sample-catalogue.json")));
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitList(activity);
        System.out.println("Title: " + activity.getTitle());
        TabLayout tabs = activity.findViewById(R.id.headerTab);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab " + i + ": " + tabs.getTabAt(i).getText() + (tabs.getSelectedTabPosition() == i ? " (selected)" : ""));
        }
        for (String row : rows(activity.findViewById(R.id.listItemsView))) {
            System.out.println("  " + row);
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/start.png");
        api.stop();
    }

    /** Runs the main thread until done holds, for ten seconds at most. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits until the home screen's spinner stops. */
    public static void awaitList(Activity activity) throws InterruptedException {
        CustomSwipeRefresh swipe = activity.findViewById(R.id.swipe_refresh);
        await(() -> !swipe.isRefreshing());
    }

    /** Every row of a list as "title | subtitle". */
    public static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            rows.add(((TextView) holder.itemView.findViewById(R.id.title)).getText() + " | "
                    + ((TextView) holder.itemView.findViewById(R.id.subtitle)).getText());
        }
        return rows;
    }
}
