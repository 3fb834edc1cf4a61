/*
 * Track that also keeps an artist; the tags and albumId arguments are accepted but not stored.
 */
package app.player.model;

public class Song extends Track {
    public final String artist;

    public Song(int id, String number, String duration, String title, String artist, String[] tags, String albumId) {
        super(id, number, duration, title);
        this.artist = artist;
    }

    public String getArtist() {
        return artist;
    }
}
