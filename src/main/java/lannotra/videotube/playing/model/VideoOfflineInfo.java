package lannotra.videotube.playing.model;

import java.io.Serializable;

/** A downloaded video handed to the full-screen player: its title and file path. */
public class VideoOfflineInfo implements Serializable {
    private final String title;
    private final String data;

    public VideoOfflineInfo(String title, String data) {
        this.title = title;
        this.data = data;
    }

    public String getTitle() {
        return title;
    }

    public String getData() {
        return data;
    }
}
