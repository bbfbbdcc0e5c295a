package lannotra.videotube.playing.model;

import java.io.Serializable;

/** One video of a chart, or one entry of a playlist, as the YouTube Data API v3 sends it. */
public class Item implements Serializable {
    private String id;
    private Snippet snippet;

    public String getId() {
        return id;
    }

    public Snippet getSnippet() {
        return snippet;
    }

    public static class Snippet implements Serializable {
        private String title;
        private String channelTitle;
        /** Set on playlist entries only: the video the entry points at. */
        private ResourceId resourceId;

        public String getTitle() {
            return title;
        }

        public String getChannelTitle() {
            return channelTitle;
        }

        public ResourceId getResourceId() {
            return resourceId;
        }
    }

    public static class ResourceId implements Serializable {
        private String videoId;

        public String getVideoId() {
            return videoId;
        }
    }
}
