// Stand-in for the media player library (a renderer, not rebuilt): the HTTP data source factory.
package e.b.a.a.b2;

import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** Opens HTTP(S) connections for the player, sending an optional User-Agent. */
public class v {
    private final String userAgent;

    public v() {
        this(null);
    }

    public v(String userAgent) {
        this.userAgent = userAgent;
    }

    /** Opens a GET connection to uri (an HttpsURLConnection for https). */
    public HttpURLConnection open(Uri uri) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        // ExoPlayer's default timeouts are 8 s; these are 10 s.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        if (userAgent != null) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        return connection;
    }
}
