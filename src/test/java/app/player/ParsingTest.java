/*
 * Robolectric tests for now-playing XML through MetadataFetcher, playlog XML through
 * ScheduleParser, DateParser and DateComparator, NowPlaying's constructor and equals, and
 * PlayerState's notifications. Small builders assemble XML fragments and flatten results into
 * pipe-joined strings, so each case is one assertion.
 */
package app.player;

import static org.junit.Assert.*;

import android.os.AsyncTask;
import app.player.model.NowPlaying;
import app.player.parse.MetadataFetcher;
import app.player.state.DateComparator;
import app.player.state.DateParser;
import app.player.state.PlayerState;
import app.schedule.net.ScheduleParser;
import app.schedule.ui.Program;
import java.io.ByteArrayInputStream;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParsingTest {
    /**
     * Each field holds a distinct letter, so a result shows which set the parser chose: T and A
     * are DALET, S, L and R are song fields.
     */
    static final String F = "<DB_DALET_TITLE_NAME>T</DB_DALET_TITLE_NAME><DB_DALET_ARTIST_NAME>A</DB_DALET_ARTIST_NAME>"
            + "<DB_SONG_NAME>S</DB_SONG_NAME><DB_ALBUM_NAME>L</DB_ALBUM_NAME><DB_LEAD_ARTIST_NAME>R</DB_LEAD_ARTIST_NAME>";
    static final String AN = "<AnimadorInfo><NAME>Ana</NAME><IMAGE>i.jpg</IMAGE></AnimadorInfo>";

    /**
     * Extras go inside Table after F and rest goes outside it; a null table leaves the Table
     * element out entirely.
     */
    static NowPlaying np(String table, String rest) {
        return MetadataFetcher.parseNowPlaying("<N>" + (table == null ? "" : "<Table>" + F + table + "</Table>") + rest + "</N>");
    }

    static String id(String v, String music) {
        return "<DB_SONG_ID>" + v + "</DB_SONG_ID><DB_IS_MUSIC>" + music + "</DB_IS_MUSIC>";
    }

    /**
     * So "T||A|true" reads as DALET title and artist, no album, music true.
     */
    static String s(NowPlaying n) {
        return String.join("|", n.title, n.album, n.artist, String.valueOf(n.music));
    }

    /** A missing DB_SONG_ID or "0" uses DALET fields, numeric uses song fields, DB_IS_MUSIC parsed. */
    @Test
    public void nowPlayingSongIdBranches() {
        // With no DB_SONG_ID the parser takes the DALET branch, as for "0"; DB_IS_MUSIC "1" reads
        // true, and "TRUE" below matches case-insensitively.
        assertEquals("T||A|true", s(np("<DB_IS_MUSIC>1</DB_IS_MUSIC>", AN)));
        assertEquals("T||A|true", s(np(id("0", "TRUE"), AN)));
        // A numeric id other than 0 picks song, album and lead artist; "yes" is not a true value,
        // so music is false.
        assertEquals("S|L|R|false", s(np(id("12", "yes"), AN)));
        assertEquals("T||A|true", s(np(id("0", "1"), "")));
        assertEquals("S|L|R|false", s(np(id("12", ""), "")));
    }

    /** Non-numeric id, missing Table and invalid XML give null. */
    @Test
    public void nowPlayingNullResults() {
        // An id that is not a number fails the whole parse instead of picking a branch, and so
        // does unclosed XML below.
        assertNull(np(id("x1", "1"), AN));
        assertNull(np(null, AN));
        assertNull(MetadataFetcher.parseNowPlaying("<N><Table>"));
    }

    /** AnimadorInfo gives name and image, its absence "", Photo elements fill a two-slot array. */
    @Test
    public void nowPlayingPresenterAndPhotos() {
        NowPlaying n = np(id("12", "1"), AN);
        assertEquals("Ana", n.name);
        assertEquals("i.jpg", n.image);
        assertNull(n.images);
        // With both present, IMAGE_FILENAME wins over IMAGE for the presenter image.
        n = np(id("0", "1"), "<AnimadorInfo><NAME>B</NAME><IMAGE>i</IMAGE><IMAGE_FILENAME>f</IMAGE_FILENAME></AnimadorInfo>");
        assertEquals("f", n.image);
        n = np(id("0", "1"), "");
        // Without AnimadorInfo name and image are both empty strings.
        assertEquals("", n.name + n.image);
        String p = "<Photo><IMAGE_FILENAME>p1</IMAGE_FILENAME></Photo>";
        // One Photo fills only the first of two slots; the second stays null.
        assertArrayEquals(new String[] {"p1", null}, np(id("12", "1"), AN + p).images);
        assertArrayEquals(new String[] {"p1", "p2"}, np(id("0", "1"), AN + p + p.replace("p1", "p2")).images);
    }

    /** parseLog joins artists, keeps album image, first ZENON and last MCR song; cancelled gives null. */
    @Test
    public void scheduleParseLog() throws Exception {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... v) {
                return null;
            }
        };
        // The first record has a lead artist, two artist names, an album image and two ZENON
        // songs; the second only a ZENON artist and two MCR songs.
        String xml = "<NOW_PLAYING_LOG><NOW_PLAYING_RECORD><DATE>2024-01-05 10:15:30</DATE>"
                + "<ALBUM><IMAGE>c.jpg</IMAGE></ALBUM><LEAD_ARTIST><NAME>X</NAME><IMAGE>x</IMAGE></LEAD_ARTIST>"
                + "<ARTIST><NAME>A</NAME><NAME>B</NAME></ARTIST><ZENON><SONG_NAME>Z1</SONG_NAME><SONG_NAME>Z2</SONG_NAME></ZENON>"
                + "</NOW_PLAYING_RECORD>\n<NOW_PLAYING_RECORD><ZENON><ARTIST_NAME>Q</ARTIST_NAME></ZENON>"
                + "<MCR><SONG_NAME>M1</SONG_NAME><SONG_NAME>M2</SONG_NAME></MCR></NOW_PLAYING_RECORD></NOW_PLAYING_LOG>";
        // The task never runs; parseLog only checks whether it was cancelled.
        ScheduleParser sp = new ScheduleParser(task);
        List<Program> r = sp.parseLog(new ByteArrayInputStream(xml.getBytes()));
        assertEquals(2, r.size());
        Program a = r.get(0), b = r.get(1);
        // Lead artist X leads the comma-joined artist names, giving "X A, B"; of Z1 and Z2 the
        // first ZENON song is kept.
        assertEquals(Arrays.asList("X A, B", "c.jpg", "Z1"), Arrays.asList(a.getArtist(), a.getImage(), a.getSong()));
        assertEquals(new GregorianCalendar(2024, 0, 5, 10, 15, 30).getTime(), a.getDate());
        // With no lead artist the ZENON artist Q stands alone, and of M1 and M2 the later MCR song
        // wins.
        assertEquals(Arrays.asList("Q", "M2"), Arrays.asList(b.getArtist(), b.getSong()));
        // Once cancelled, parsing the same input returns null instead of a list.
        task.cancel(false);
        assertNull(sp.parseLog(new ByteArrayInputStream(xml.getBytes())));
    }

    /** parseDate handles three formats and falls back to the default; DateComparator sorts newest first. */
    @Test
    public void datesParsedAndSortedNewestFirst() {
        Date def = new Date(5);
        assertEquals(new GregorianCalendar(2024, 0, 5, 10, 15, 30).getTime(), DateParser.parseDate("2024-01-05 10:15:30", def));
        assertEquals(new GregorianCalendar(2024, 0, 5, 10, 15).getTime(), DateParser.parseDate("2024-01-05T10:15", def));
        assertEquals(new GregorianCalendar(2024, 0, 5).getTime(), DateParser.parseDate("2024-01-05", def));
        // Unparseable text returns the very default object passed in, hence assertSame.
        assertSame(def, DateParser.parseDate("soon", def));
        List<Program> ps = new ArrayList<>();
        for (String d : new String[] {"2024-01-04", "2024-01-06", "2024-01-05"}) {
            Program p = new Program();
            p.setDate(d);
            ps.add(p);
        }
        ps.sort(new DateComparator());
        // Dates added as 04, 06, 05 come out 06, 05, 04; %tF prints each as yyyy-MM-dd.
        assertEquals("2024-01-06 2024-01-05 2024-01-04", String.format("%tF %tF %tF", ps.get(0).getDate(), ps.get(1).getDate(), ps.get(2).getDate()));
        assertEquals(0, new DateComparator().compare(ps.get(0), ps.get(0)));
    }

    static NowPlaying mk(String[] s, String[] img, boolean m) {
        // Ten strings fill the string slots in order, with images, the music flag and a fixed int
        // 1 between them.
        return new NowPlaying(s[0], s[1], s[2], s[3], s[4], s[5], s[6], img, s[7], s[8], m, 1, s[9]);
    }

    static String all(NowPlaying n) {
        return String.join("|", n.title, n.album, n.artist, n.albumImage, n.altCover, n.name, n.image, n.showName, n.claim, n.showHours);
    }

    /** NowPlaying turns null into "" and "&amp;" into "&"; equals compares every field and the images. */
    @Test
    public void nowPlayingNormalisesAndEquals() {
        String[] v = new String[10];
        // Ten null strings become "", leaving only the nine separators.
        assertEquals("|||||||||", all(mk(v, null, false)));
        Arrays.fill(v, "a&amp;b");
        assertEquals(String.join("|", Collections.nCopies(10, "a&b")), all(mk(v, null, false)));
        String[] img = {"i", null};
        NowPlaying base = mk(v, img, true);
        // Cloned arrays still compare equal, so equals checks contents, not references.
        assertEquals(base, mk(v.clone(), img.clone(), true));
        // Changing any one of the ten strings alone must break equality.
        for (int i = 0; i < 10; i++) {
            String[] w = v.clone();
            w[i] = "c";
            assertNotEquals(base, mk(w, img, true));
        }
        assertNotEquals(base, mk(v, img, false));
        assertNotEquals(base, mk(v, new String[] {"j", null}, true));
        assertNotEquals(base, mk(v, null, true));
    }

    /** Repeated setStatus notifies once, setCurrent sends STREAMINFO, a connection error sends a String. */
    @Test
    public void playerStateNotifications() {
        // A fresh instance rather than getInstance, so no other observer sees these calls.
        PlayerState st = new PlayerState();
        List<Object> got = new ArrayList<>();
        st.addObserver((o, arg) -> got.add(arg));
        st.setStatus(PlayerStatus.PlayerPlayingStream);
        // The repeated status sends nothing, so two calls give one STATUS; setCurrent sends
        // STREAMINFO even for null.
        st.setStatus(PlayerStatus.PlayerPlayingStream);
        st.setCurrent(null);
        st.notifyConnectionError();
        assertEquals(3, got.size());
        assertEquals(Arrays.asList(PlayerState.STATUS, PlayerState.STREAMINFO), got.subList(0, 2));
        // The connection error arrives as a String argument, not one of the codes.
        assertTrue(got.get(2) instanceof String);
        assertEquals(PlayerStatus.PlayerPlayingStream, st.getStatus());
    }
}
