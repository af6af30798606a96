// Stand-in for the Android support library's action bar: hands on to android.app.ActionBar.
package android.support.v7.a;

import android.app.ActionBar;
import android.content.Context;

public class a {
    private final ActionBar actionBar;

    public a(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    /** Title. */
    public void a(CharSequence title) {
        actionBar.setTitle(title);
    }

    /** Title. */
    public void a(int title) {
        actionBar.setTitle(title);
    }

    /** Home as up. */
    public void a(boolean homeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    /** Navigation mode. */
    public void b(int mode) {
        actionBar.setNavigationMode(mode);
    }

    /** Shows the title. */
    public void b(boolean showTitle) {
        actionBar.setDisplayShowTitleEnabled(showTitle);
    }

    /** Home button enabled. */
    public void c(boolean enabled) {
        actionBar.setHomeButtonEnabled(enabled);
    }

    /** Themed context. */
    public Context b() {
        return actionBar.getThemedContext();
    }
}
