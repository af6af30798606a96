// Stand-in for the Android support library's FragmentPagerAdapter: the pages of a ViewPager.
package android.support.v4.app;

import android.view.ViewGroup;

public abstract class o {
    private final m manager;

    public o(m manager) {
        this.manager = manager;
    }

    /** The page's fragment. */
    public abstract j a(int position);

    /** The page count. */
    public abstract int b();

    /** The page title. */
    public abstract CharSequence c(int position);

    /** Hosts the page's fragment in the container through the fragment manager. */
    public void instantiateItem(ViewGroup container, int position) {
        manager.a().a(container.getId(), a(position)).b();
    }
}
