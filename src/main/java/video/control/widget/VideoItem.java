package video.control.widget;

import java.io.Serializable;

/**
 * One local video: the name shown and the file played.
 */
public class VideoItem implements Serializable {

    public String title;
    public String path;

    /**
     * Serializable so a list of these can travel as an Intent extra.
     */
    public VideoItem(String title, String path) {
        this.title = title;
        this.path = path;
    }
}
