/*
 * Holds the metadata for what is currently playing: title, album, artist, two cover images, a name
 * with its image and an optional image array, show name and hours, a claim text and a music flag.
 * The constructor normalises each text field once so later code never meets null text. equals
 * compares every field and logs its verdict, so callers can use it to detect whether the displayed
 * information changed.
 */
package app.player.model;

import android.util.Log;

import app.audio.focus.PlayerLogger;

import java.util.Arrays;

public class NowPlaying {

    /**
     * The defaults only matter before construction finishes, because the constructor assigns every
     * field.
     */
    public String title = "";
    public String album = "";
    public String artist = "";
    public String albumImage = "";
    public String altCover = "";
    public String name = "";
    public String image = "";
    /**
     * Unlike the text fields this may stay null, for example when the parser found no Photo
     * elements.
     */
    public String[] images = null;
    public String showName = "";
    public String showHours = "";
    public String claim = "";
    public Boolean music = false;

    public NowPlaying(String title, String album, String artist, String albumImage, String altCover, String name,
                      String image, String[] images, String showName, String claim, Boolean isMusic, Integer id, String showHours) {
        this.title = (title == null || title.equalsIgnoreCase("")) ? "" : title.replace("&amp;", "&");

        this.album = (album == null || album.equalsIgnoreCase("")) ? "" : album.replace("&amp;", "&");

        // Every text field is normalised the same way: null or empty becomes "", and each "&amp;"
        // becomes "&", so equals can compare with String.equals without null checks.
        this.artist = (artist == null || artist.equalsIgnoreCase("")) ? "" : artist.replace("&amp;", "&");

        this.albumImage = (albumImage == null || albumImage.equalsIgnoreCase("")) ? "" : albumImage.replace("&amp;", "&");

        this.altCover = (altCover == null || altCover.equalsIgnoreCase("")) ? "" : altCover.replace("&amp;", "&");

        this.name = (name == null || name.equalsIgnoreCase("")) ? "" : name.replace("&amp;", "&");

        this.image = (image == null || image.equalsIgnoreCase("")) ? "" : image.replace("&amp;", "&");

        // Stored as passed, without normalisation, so it may be null or hold null slots; equals
        // uses Arrays.equals, which treats two null arrays as equal.
        this.images = images;

        this.showName = (showName == null || showName.equalsIgnoreCase("")) ? "" : showName.replace("&amp;", "&");

        this.showHours = (showHours == null || showHours.equalsIgnoreCase("")) ? "" : showHours.replace("&amp;", "&");

        this.claim = (claim == null || claim.equalsIgnoreCase("")) ? "" : claim.replace("&amp;", "&");

        // Not normalised like the text fields; it is stored exactly as given.
        this.music = isMusic;
    }

    public String getAlbumImage() {
        return albumImage;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getArtist() {
        return artist;
    }

    public Boolean isMusic() {
        return music;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        if (!(o instanceof NowPlaying)) return false;

        NowPlaying np = (NowPlaying) o;

        // Fields are checked in a fixed order and the else-if chain stops at the first mismatch,
        // so for two objects differing only in claim every earlier field is compared before the
        // result turns false.
        boolean isEqual = true;

        if (!this.title.equals(np.title))
            isEqual = false;

        else if (!this.album.equals(np.album))
            isEqual = false;

        else if (!this.artist.equals(np.artist))
            isEqual = false;

        else if (!this.albumImage.equals(np.albumImage))
            isEqual = false;

        else if (!this.altCover.equals(np.altCover))
            isEqual = false;

        else if (!this.name.equals(np.name))
            isEqual = false;

        else if (!this.image.equals(np.image))
            isEqual = false;

        else if (!Arrays.equals(this.images, np.images))
            isEqual = false;

        else if (!this.showName.equals(np.showName))
            isEqual = false;

        else if (!this.showHours.equals(np.showHours))
            isEqual = false;

        else if (!this.claim.equals(np.claim))
            isEqual = false;

        else if (!this.music.equals(np.music))
            isEqual = false;

        // Each call to equals writes one INFO log line, so comparing in a loop produces one log
        // entry per comparison.
        String s = (isEqual) ? "same nowPlaying" : "NOT same nowPlaying info";
        PlayerLogger.log(s, Log.INFO);

        return isEqual;
    }

    public String getClaim() {
        return claim;
    }

    public String getTitle() {
        return title;
    }
}
