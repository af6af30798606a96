// Stand-in for the Android support library's drawer toggle: ties the home button of the action bar to a DrawerLayout.
package android.support.v4.app;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;

public class a {
    private final Activity activity;
    private final DrawerLayout drawerLayout;
    private final int drawerImage;
    private final int openDescription;
    private final int closeDescription;

    public a(Activity activity, DrawerLayout drawerLayout, int drawerImage, int openDescription, int closeDescription) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        this.drawerImage = drawerImage;
        this.openDescription = openDescription;
        this.closeDescription = closeDescription;
    }

    /** The drawer has opened. */
    public void a(View drawerView) {
        a();
    }

    /** The drawer has closed. */
    public void b(View drawerView) {
        a();
    }

    /** Syncs the home indicator with the drawer. */
    public void a() {
        ActionBar actionBar = activity.getActionBar();
        actionBar.setHomeAsUpIndicator(drawerImage);
        actionBar.setHomeActionContentDescription(drawerLayout.j(drawerLayout.getDrawer()) ? closeDescription : openDescription);
    }

    /** Opens or closes the drawer for the home item. */
    public boolean a(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return false;
        }
        View drawer = drawerLayout.getDrawer();
        if (drawerLayout.j(drawer)) {
            drawerLayout.i(drawer);
        } else {
            drawerLayout.h(drawer);
        }
        return true;
    }

    public void a(Configuration config) {
        a();
    }
}
