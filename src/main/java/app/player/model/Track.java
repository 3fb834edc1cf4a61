/*
 * Pair of track id and title in final fields; the number and duration arguments are accepted but
 * discarded.
 */
package app.player.model;

public class Track {
    public final int trackId;
    public final String title;

    public Track(int id, String number, String duration, String title) {
        this.trackId = id;
        this.title = title;
    }

    public int getTrackId() {
        return trackId;
    }

    public String getTitle() {
        return title;
    }
}
