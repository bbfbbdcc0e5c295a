/*
 * Application subclass that keeps a static reference to itself, set in onCreate, and builds a
 * Volley RequestQueue lazily.
 */
package lannotra.videotube.playing.volley;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/** The Application: holds the one Volley queue that every request of the app goes through. */
public class AppController extends Application {
    private static AppController mInstance;
    private RequestQueue mRequestQueue;

    /**
     * Null until the application's onCreate has run.
     */
    public static AppController getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Built on first use from the application context, so the queue holds no activity.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // The tag lets a group of requests be cancelled together through
        // RequestQueue.cancelAll(tag).
        req.setTag(tag);
        getRequestQueue().add(req);
    }
}
