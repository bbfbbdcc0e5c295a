package lannotra.videotube.playing.model;

/** A video file on the device: MediaStore's title and data (file path) columns. */
public class VideoItem {
    private final String TITLE;
    private final String DATA;

    public VideoItem(String TITLE, String DATA) {
        this.TITLE = TITLE;
        this.DATA = DATA;
    }

    public String getTITLE() {
        return TITLE;
    }

    public String getDATA() {
        return DATA;
    }
}
