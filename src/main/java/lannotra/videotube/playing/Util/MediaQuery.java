/*
 * Queries MediaStore for external videos, sorted by title, and wraps each row's title and file
 * path in a VideoItem. The result is typed List<Object>, the element type VideosAdapter takes.
 */
package lannotra.videotube.playing.Util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import lannotra.videotube.playing.model.VideoItem;

/** Reads the device's videos from MediaStore. */
public class MediaQuery {
    private final Context context;

    public MediaQuery(Context context) {
        this.context = context;
    }

    public List<Object> getAllVideo() {
        List<Object> videos = new ArrayList<>();
        String[] columns = {MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Video.Media.TITLE)) {
            // A null cursor yields an empty list, and try-with-resources closes a non-null one;
            // getString(0) and getString(1) follow the order of columns.
            while (cursor != null && cursor.moveToNext()) {
                videos.add(new VideoItem(cursor.getString(0), cursor.getString(1)));
            }
        }
        return videos;
    }
}
