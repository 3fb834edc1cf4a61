/*
 * Downloads a daily now-playing XML log over HTTP and turns it into a list of Program rows.
 * fetchLog builds the URL, and openStream follows redirects. parseLog then starts a pull parser,
 * and parseRecords calls parseRecord for each NOW_PLAYING_RECORD and skipTag for anything else.
 * The constructor's AsyncTask is polled throughout, and once it is cancelled the parse returns
 * null instead of a partial list.
 */
package app.schedule.net;

import android.os.AsyncTask;
import android.util.Xml;

import app.schedule.ui.Program;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ScheduleParser {

	/**
	 * A null namespace makes parser.require skip the namespace check, which matches namespace
	 * processing being turned off in parseLog.
	 */
	public static final String namespace = null;

	public final AsyncTask task;
	/**
	 * Kept as a field so the finally block in fetchLog can close whatever openStream returned.
	 */
	public InputStream stream = null;

	public ScheduleParser(AsyncTask task) {
		this.task = task;
	}

	public final InputStream openStream(String spec) throws IOException {
		URL url;
		boolean redirect = false;
		HttpURLConnection httpUrlConnection;

		url = new URL(spec);
		httpUrlConnection = (HttpURLConnection) url.openConnection();
		// Both timeouts are in milliseconds, so 100000 allows 100 seconds.
		httpUrlConnection.setReadTimeout(100000);
		httpUrlConnection.setConnectTimeout(100000);
		httpUrlConnection.setRequestMethod("GET");
		httpUrlConnection.setRequestProperty("User-Agent", "Apache-HTTPClient/Unavailable (Java 1.4)");
		httpUrlConnection.setRequestProperty("Accept", "*/*");

		// check for redirect
		do {
			redirect = false;

			// getResponseCode sends the request. Only 301, 302 and 303 set redirect; 200 or any
			// other code ends the loop and is left to getInputStream.
			int status = httpUrlConnection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				if (status == HttpURLConnection.HTTP_MOVED_TEMP || status == HttpURLConnection.HTTP_MOVED_PERM
						|| status == HttpURLConnection.HTTP_SEE_OTHER)
					redirect = true;
			}
			if (redirect) {
				// Opens a fresh connection to the Location target with its own headers and
				// timeouts, and the loop repeats, so a chain of redirects is followed hop by hop.
				String newUrl = httpUrlConnection.getHeaderField("Location");
				httpUrlConnection.disconnect();
				url = new URL(newUrl);
				httpUrlConnection = (HttpURLConnection) url.openConnection();
				httpUrlConnection.setRequestProperty("User-agent", "Apache-HttpClient/Unavailable (Java 1.4)");
				httpUrlConnection.setRequestMethod("GET");
				httpUrlConnection.setRequestProperty("Accept-Charset", "UTF-8");
				httpUrlConnection.setConnectTimeout(100000);
				httpUrlConnection.setReadTimeout(100000);
			} else {
				break;
			}
		} while (true);

		httpUrlConnection.connect();
		return httpUrlConnection.getInputStream();
	}

	public ArrayList<Program> fetchLog(String stationName, String day) throws IOException, XmlPullParserException {
		try {
			// Example: station "Cidade" and day "2024-01-05" give
			// ".../now_playing_logs/Cidade_2024-01-05.xml".
			String spec = String.format("https://radio.example/now_playing_logs/%s_%s.xml", stationName, day);
			stream = openStream(spec);
			// Checked after the network wait so a cancelled task skips parsing; the finally still
			// closes the stream.
			if (task.isCancelled())
				return null;

			return parseLog(stream);
		} finally {
			if (stream != null) {
				stream.close();
			}
		}
	}

	public final ArrayList<Program> parseLog(InputStream stream) throws IOException, XmlPullParserException {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(stream, null);
			// Moves to the root start tag, which parseRecords requires to be NOW_PLAYING_LOG.
			parser.nextTag();
			return parseRecords(parser);
		} finally {
			stream.close();
		}
	}

	// Parses one NOW_PLAYING_RECORD element into a Program; returns null if the task was cancelled.
	public final Program parseRecord(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, namespace, "NOW_PLAYING_RECORD");
		Program program = new Program();
		String leadArtist = "";
		String artist = "";
		// The flags record which section the parser is in. They are set on start tags and never
		// cleared on end tags, so a section resets only the siblings it lists: MCR clears ZENON,
		// ARTIST clears LEAD_ARTIST, and LEAD_ARTIST clears ALBUM.
		boolean in_album = false;
		boolean in_zenon = false;
		boolean in_lead_artist = false;
		boolean in_artist = false;
		boolean in_mcr = false;
		int eventType;
		// Ends only at this record's own end tag; end tags of nested elements fall through the
		// START_TAG check below.
		while ((eventType = parser.next()) != XmlPullParser.END_TAG || !parser.getName().equals("NOW_PLAYING_RECORD")) {
			// Extremely important break condition!
			if (task.isCancelled()) {
				return null;
			}
			if (eventType != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			switch (name) {
			case "DATE":
				program.setDate(readElement(parser, "DATE"));
				break;
			case "MCR":
				in_zenon = false;
				in_mcr = true;
				break;
			case "ZENON":
				in_zenon = true;
				break;
			case "ARTIST":
				in_lead_artist = false;
				in_artist = true;
				break;
			case "LEAD_ARTIST":
				in_album = false;
				in_lead_artist = true;
				break;
			case "NAME":
				if(in_lead_artist)
					leadArtist = readElement(parser, "NAME");
				else if(in_artist)
					artist += !artist.equalsIgnoreCase("") ? ", " + readElement(parser, "NAME") : " " + readElement(parser, "NAME");
				break;
			case "ALBUM":
				in_album = true;
				break;
			case "IMAGE":
				if(in_album)
					program.setImage(readElement(parser, "IMAGE"));
				break;
			case "SONG_NAME":
				// Under ZENON only the first SONG_NAME is kept, while under MCR each one
				// overwrites the last.
				if ((in_zenon && program.getSong() == null) || in_mcr)
					program.setSong(readElement(parser, "SONG_NAME"));
				break;
			case "ARTIST_NAME":
				if(in_zenon && program.getArtist() == null)
					leadArtist = readElement(parser, "ARTIST_NAME");
				break;
			default:
				break;
			}
		}
		// If no names were found, the artist is the empty string rather than null.
		artist = leadArtist + artist;
		program.setArtist(artist);
		return program;
	}

	// Processes the records in the log.
	public final ArrayList<Program> parseRecords(XmlPullParser parser) throws IOException, XmlPullParserException {
		ArrayList<Program> records = new ArrayList<>();

		parser.require(XmlPullParser.START_TAG, namespace, "NOW_PLAYING_LOG");
		int eventType;
		// Each child is consumed up to its own end tag by parseRecord or skipTag, so the first
		// END_TAG seen here is the end of NOW_PLAYING_LOG.
		while ((eventType = parser.next()) != XmlPullParser.END_TAG) {

			// Extremely important break condition!
			if (task.isCancelled()) {
				return null;
			}

			if (eventType != XmlPullParser.START_TAG) {
				continue;
			}

			String name = parser.getName();
			// Starts by looking for the entry tag
			if (name.equals("NOW_PLAYING_RECORD")) {
				// parseRecord returns null on cancellation, and the next pass of the loop then
				// returns null for the whole list.
				records.add(parseRecord(parser));
			} else {
				skipTag(parser);
			}
		}
		return records;
	}

	// Reads the text value of the given element.
	public final String readElement(XmlPullParser parser, String name) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, namespace, name);
		String text = readText(parser);
		parser.require(XmlPullParser.END_TAG, namespace, name);
		return text;
	}

	// Extracts the text value of the current element, or "" if it has none.
	public final String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
		String result = "";
		// An element with no text, such as an empty IMAGE, yields "" and leaves the parser on its
		// END_TAG, which readElement then requires.
		if (parser.next() == XmlPullParser.TEXT) {
			result = parser.getText();
			// Advances from the text to the closing tag so that readElement's END_TAG check holds.
			parser.nextTag();
		}
		return result;
	}

	public final void skipTag(XmlPullParser parser) throws IOException, XmlPullParserException {
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		// depth counts open elements. For <a><b/></a> it goes 1, 2, 1, 0 and stops on a's end tag.
		int depth = 1;
		while (depth != 0) {
			parser.getName();
			int eventType = parser.next();
			switch (eventType) {
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.START_TAG:
				depth++;
				break;
			}
		}
	}
}
