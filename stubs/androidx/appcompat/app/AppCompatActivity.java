// Stand-in for androidx.appcompat's AppCompatActivity: a plain platform Activity.
package androidx.appcompat.app;

import android.app.Activity;

/**
 * Base activity; adds nothing to Activity.
 */
public class AppCompatActivity extends Activity {
}
