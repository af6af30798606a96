// Stand-in for the Android support library's ViewPager: hosts the adapter's fragments and shows one page at a time.
package android.support.v4.view;

import android.content.Context;
import android.support.v4.app.o;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {
    private o adapter;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(o adapter) {
        this.adapter = adapter;
        for (int i = 0; i < adapter.b(); i++) {
            FrameLayout page = new FrameLayout(getContext());
            page.setId(generateViewId());
            addView(page);
            adapter.instantiateItem(page, i);
        }
        setCurrentItem(0);
    }

    public o getAdapter() {
        return adapter;
    }

    /** Shows that page alone. */
    public void setCurrentItem(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == position ? VISIBLE : GONE);
        }
        adapter.a(position).setUserVisibleHint(true);
    }
}
