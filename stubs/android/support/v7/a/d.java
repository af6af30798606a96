// Stand-in for the Android support library's activity base: hands on to android.app.Activity.
package android.support.v7.a;

import android.app.Activity;
import android.support.v4.app.m;
import android.support.v7.widget.Toolbar;

public class d extends Activity {
    /** The fragment manager. */
    public m f() {
        return new m(getFragmentManager());
    }

    /** The action bar. */
    public a g() {
        return new a(getActionBar());
    }

    /** Makes the toolbar the action bar. */
    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** Invalidates the options menu. */
    public void d() {
        invalidateOptionsMenu();
    }
}
