package lannotra.videotube.playing.model;

import java.util.List;

/** A YouTube Data API v3 list response (videos or playlistItems), read by Gson. */
public class VideoInfo {
    private List<Item> items;

    public List<Item> getItems() {
        return items;
    }
}
