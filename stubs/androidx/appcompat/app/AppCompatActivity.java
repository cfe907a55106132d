// Stand-in for androidx.appcompat: a plain Activity.
package androidx.appcompat.app;

/**
 * Unlike the library class, it gives no support action bar or AppCompat theming.
 */
public class AppCompatActivity extends android.app.Activity {
}
