// Stand-in for the notification compat class (d.f.e.i): its builder hands on to
// android.app.Notification.Builder.
package d.f.e;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.RemoteViews;

/**
 * Holder of the notification builder d_2.
 */
public class i {

    /**
     * Notification builder; every setter returns the builder.
     */
    @SuppressWarnings("deprecation")
    public static class d_2 {
        private final Notification.Builder builder;

        public d_2(Context context, String channelId) {
            // This needs API 26, while the compat builder accepts a channel on any API level.
            builder = new Notification.Builder(context, channelId);
        }

        public d_2(Context context) {
            builder = new Notification.Builder(context);
        }

        /** Sets the title. */
        public d_2 k(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** Sets the time shown, in milliseconds since the epoch. */
        public d_2 u(long when) {
            builder.setWhen(when);
            return this;
        }

        /** Sets the ticker text. */
        public d_2 s(CharSequence ticker) {
            builder.setTicker(ticker);
            return this;
        }

        /** Sets the text. */
        public d_2 j(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** Sets the intent sent when the notification is clicked. */
        public d_2 i(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** Sets the sound; null means none. */
        public d_2 t(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        /** Sets the small icon resource. */
        public d_2 q(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** Sets the custom content view. */
        public d_2 h(RemoteViews views) {
            builder.setContent(views);
            return this;
        }

        /** Sets the large icon. */
        public d_2 n(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        /** Builds the notification. */
        public Notification b() {
            return builder.build();
        }
    }
}
