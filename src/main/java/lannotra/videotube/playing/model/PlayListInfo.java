package lannotra.videotube.playing.model;

import java.io.Serializable;

/** A live playlist: the name its category button looks for, and its playlist id. */
public class PlayListInfo implements Serializable {
    private final String name;
    private final String id;

    public PlayListInfo(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }
}
