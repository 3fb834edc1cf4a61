/*
 * Downloads a text document over HTTP and turns now-playing XML into a NowPlaying. fetchUrl
 * follows redirects and returns the body as one string, or null when an I/O step fails.
 * parseNowPlaying parses that string with XmlUtils and reads fields from the first Table and
 * AnimadorInfo elements and from any Photo elements. It then picks one of six constructor calls
 * depending on the song id and on whether AnimadorInfo exists. Both methods are static and share
 * no state.
 */
package app.player.parse;

import android.util.Log;

import app.player.model.NowPlaying;
import app.audio.focus.PlayerLogger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MetadataFetcher {

  public static String fetchUrl(String urlString) {
    // readLine drops line terminators and nothing is appended between lines, so a body "a\nb"
    // comes back as "ab".
    StringBuilder response = new StringBuilder();

    try {
      URL url
          = new URL(urlString);
      HttpURLConnection conn = (HttpURLConnection) url.openConnection();
      conn.setRequestProperty("User-agent", "Apache-HttpClient/Unavailable (Java 1.4)");
      conn.setRequestMethod("GET");
      conn.setRequestProperty("Accept-Charset", "UTF-8");
      conn.setReadTimeout(10000); //milliseconds
      conn.setConnectTimeout(15000);
      // True means the last response was not a redirect, so the loop can stop.
      boolean status = false;
      // Follows 301, 302 and 303 redirects until some other code comes back; any other non-200
      // code drops out of the loop and the body is still read, but an error code (400 and up)
      // gives no body and null is returned. Each hop after the first gets 100000 ms timeouts
      // instead of 10000/15000.
      while (!status) {
        status = true;
        int code = conn.getResponseCode();
        if (code != 200) {
          if (code == 302 || code == 301 || code == 303) {
            String newUrl = conn.getHeaderField("Location");
            // The redirect response's stream is closed and the connection dropped before the next
            // URL is opened.
            conn.getInputStream().close();
            conn.disconnect();
            // The Location value is used as a full URL; a missing or relative value makes the URL
            // constructor throw MalformedURLException, an IOException, which the outer catch turns
            // into null.
            conn = (HttpURLConnection) new URL(newUrl).openConnection();
            conn.setRequestProperty("User-agent", "Apache-HttpClient/Unavailable (Java 1.4)");
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept-Charset", "UTF-8");
            conn.setConnectTimeout(100000);
            conn.setReadTimeout(100000);
            status = false;
          }
        }
      }
      // getResponseCode has already opened the connection, so this call does nothing further.
      conn.connect();
      try {
        BufferedInputStream is = new BufferedInputStream(conn.getInputStream());
        // The bytes are decoded with the platform default charset; the Accept-Charset header only
        // asks the server for UTF-8.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String line;
        while ((line = reader.readLine()) != null) {
          response.append(line);
        }
      } catch (IOException e) {
        // A read failure is printed and whatever was appended so far is kept, unless the close in
        // finally also throws, in which case the outer catch returns null.
        e.printStackTrace();
      } finally {
        conn.getInputStream().close();
        conn.disconnect();
      }
    } catch (IOException e) {
      // Any I/O failure while connecting, reading the status or redirecting ends here, so callers
      // must handle a null result.
      e.printStackTrace();
      return null;
    }
    return response.toString();
  }

  public static NowPlaying parseNowPlaying(String metadata) {
    NowPlaying np = null;
    String image = "";
    String images[] = null;
    // XmlUtils.parseXml returns null for text that is not well-formed XML, including a null fetch
    // result, and the method then returns null after logging the input.
    Document doc = XmlUtils.parseXml(metadata);
    if (doc == null) {
      PlayerLogger.log("metadata not valid !!! - " + metadata, Log.ERROR);
      return np;
    }
    // Only the first Table is read; item(0) on an empty list gives null, which later makes the
    // whole result null.
    Element element1
        = (Element) doc.getElementsByTagName("Table").item(0);
    // This may be null; XmlUtils.getChildText then catches the exception and returns "", so the
    // branches without AnimadorInfo still get "" for SHOW_NAME and SHOW_HOURS.
    Element element2
        = (Element) doc.getElementsByTagName("AnimadorInfo").item(0);
    NodeList nodes = doc.getElementsByTagName("Photo");
    if (nodes == null || nodes.getLength() == 0) {
      // With no Photo elements, the single image is IMAGE_FILENAME from AnimadorInfo, falling back
      // to IMAGE when that child is absent. The guard tests the Table element, so with a Table but
      // no AnimadorInfo both lookups yield "".
      image = (element1 != null)
          ? (XmlUtils.getChildText(element2, "IMAGE_FILENAME") == null || XmlUtils.getChildText(element2,
          "IMAGE_FILENAME") == "")
          ? XmlUtils.getChildText(element2, "IMAGE")
          : XmlUtils.getChildText(element2, "IMAGE_FILENAME")
          : "";
    } else {
      // The array always has two slots filled from the first two Photo elements; item(i) past the
      // end gives null, so one Photo yields {file, null}.
      images = new String[2];
      for (int i = 0; i < 2; i++) {
        Element element
            = (Element) nodes.item(i);
        images[i] = (element != null) ? XmlUtils.getChildText(element, "IMAGE_FILENAME") : null;
      }
    }
    // Any exception inside the choice of constructor makes the method return null; for example a
    // DB_SONG_ID of "abc" fails Integer.parseInt.
    try {
      // Needs a Table element, otherwise the result is null. A missing DB_SONG_ID or "0" uses the
      // DALET title and artist with an empty album and id 0. Any other value uses the song, album
      // and lead-artist names, with that value parsed as the id. Without AnimadorInfo the name,
      // image and images are left empty.
      np = (element1 != null) ? (XmlUtils.getChildText(element1, "DB_SONG_ID").equals(""))
          ? (element2 != null)
          ? new NowPlaying(
          XmlUtils.getChildText(element1, "DB_DALET_TITLE_NAME"),
          "",
          XmlUtils.getChildText(element1, "DB_DALET_ARTIST_NAME"),
          XmlUtils.getChildText(element1, "DB_ALBUM_IMAGE"),
          XmlUtils.getChildText(element1, "DB_ALT_COVER_IMAGE"),
          XmlUtils.getChildText(element2, "NAME"),
          image,
          images,
          XmlUtils.getChildText(element2, "SHOW_NAME"),
          XmlUtils.getChildText(element1, "CLAIM"),
          PlayerLogger.parseBool(XmlUtils.getChildText(element1, "DB_IS_MUSIC")),
          Integer.valueOf(0),
          XmlUtils.getChildText(element2, "SHOW_HOURS"))
          : new NowPlaying(
          XmlUtils.getChildText(element1, "DB_DALET_TITLE_NAME"),
          "",
          XmlUtils.getChildText(element1, "DB_DALET_ARTIST_NAME"),
          XmlUtils.getChildText(element1, "DB_ALBUM_IMAGE"),
          XmlUtils.getChildText(element1, "DB_ALT_COVER_IMAGE"),
          "",
          "", null,
          XmlUtils.getChildText(element2, "SHOW_NAME"),
          XmlUtils.getChildText(element1, "CLAIM"),
          PlayerLogger.parseBool(XmlUtils.getChildText(element1, "DB_IS_MUSIC")),
          Integer.valueOf(0),
          XmlUtils.getChildText(element2, "SHOW_HOURS"))
          : XmlUtils.getChildText(element1, "DB_SONG_ID").equals("0") ? (element2 != null)
          ? new NowPlaying(
          XmlUtils.getChildText(element1, "DB_DALET_TITLE_NAME"),
          "",
          XmlUtils.getChildText(element1, "DB_DALET_ARTIST_NAME"),
          XmlUtils.getChildText(element1, "DB_ALBUM_IMAGE"),
          XmlUtils.getChildText(element1, "DB_ALT_COVER_IMAGE"),
          XmlUtils.getChildText(element2, "NAME"),
          image,
          images,
          XmlUtils.getChildText(element2, "SHOW_NAME"),
          XmlUtils.getChildText(element1, "CLAIM"),
          PlayerLogger.parseBool(XmlUtils.getChildText(element1, "DB_IS_MUSIC")),
          Integer.valueOf(0),
          XmlUtils.getChildText(element2, "SHOW_HOURS"))
          : new NowPlaying(
          XmlUtils.getChildText(element1, "DB_DALET_TITLE_NAME"),
          "",
          XmlUtils.getChildText(element1, "DB_DALET_ARTIST_NAME"),
          XmlUtils.getChildText(element1, "DB_ALBUM_IMAGE"),
          XmlUtils.getChildText(element1, "DB_ALT_COVER_IMAGE"),
          "",
          "", null,
          XmlUtils.getChildText(element2, "SHOW_NAME"),
          XmlUtils.getChildText(element1, "CLAIM"),
          PlayerLogger.parseBool(XmlUtils.getChildText(element1, "DB_IS_MUSIC")),
          Integer.valueOf(0),
          XmlUtils.getChildText(element2, "SHOW_HOURS"))
          : (element2 != null)
          ? new NowPlaying(
          XmlUtils.getChildText(element1, "DB_SONG_NAME"),
          XmlUtils.getChildText(element1, "DB_ALBUM_NAME"),
          XmlUtils.getChildText(element1, "DB_LEAD_ARTIST_NAME"),
          XmlUtils.getChildText(element1, "DB_ALBUM_IMAGE"),
          XmlUtils.getChildText(element1, "DB_ALT_COVER_IMAGE"),
          XmlUtils.getChildText(element2, "NAME"),
          image,
          images,
          XmlUtils.getChildText(element2, "SHOW_NAME"),
          XmlUtils.getChildText(element1, "CLAIM"),
          PlayerLogger.parseBool(XmlUtils.getChildText(element1, "DB_IS_MUSIC")),
          Integer.valueOf(Integer.parseInt(XmlUtils.getChildText(element1, "DB_SONG_ID"))),
          XmlUtils.getChildText(element2, "SHOW_HOURS"))
          : new NowPlaying(
          XmlUtils.getChildText(element1, "DB_SONG_NAME"),
          XmlUtils.getChildText(element1, "DB_ALBUM_NAME"),
          XmlUtils.getChildText(element1, "DB_LEAD_ARTIST_NAME"),
          XmlUtils.getChildText(element1, "DB_ALBUM_IMAGE"),
          XmlUtils.getChildText(element1, "DB_ALT_COVER_IMAGE"),
          "",
          "", null,
          XmlUtils.getChildText(element2, "SHOW_NAME"),
          XmlUtils.getChildText(element1, "CLAIM"),
          PlayerLogger.parseBool(XmlUtils.getChildText(element1, "DB_IS_MUSIC")),
          Integer.valueOf(Integer.parseInt(XmlUtils.getChildText(element1, "DB_SONG_ID"))),
          XmlUtils.getChildText(element2, "SHOW_HOURS"))
          : null;
    } catch (Exception ex) {
      return null;
    }
    // Null when the document has no Table element; otherwise a populated NowPlaying.
    return np;
  }

}
