// Stand-in for the Android support library's DrawerLayout: its child with layout_gravity start is a drawer, closed at first.
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.app.a;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {
    private a listener;
    private Drawable shadow;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getDrawer().setVisibility(GONE);
    }

    public View getDrawer() {
        for (int i = 0; i < getChildCount(); i++) {
            if (((LayoutParams) getChildAt(i).getLayoutParams()).gravity == Gravity.START) {
                return getChildAt(i);
            }
        }
        return null;
    }

    /** Opens the drawer. */
    public void h(View drawer) {
        setOpen(drawer, true);
    }

    /** Closes the drawer. */
    public void i(View drawer) {
        setOpen(drawer, false);
    }

    /** Whether the drawer is open. */
    public boolean j(View drawer) {
        return drawer.getVisibility() == VISIBLE;
    }

    /** Sets the shadow drawn beside the drawer's edge. */
    public void a(int shadowId, int gravity) {
        shadow = getContext().getDrawable(shadowId);
    }

    public void setDrawerListener(a listener) {
        this.listener = listener;
    }

    private void setOpen(final View drawer, final boolean open) {
        if (j(drawer) == open) {
            return;
        }
        drawer.setVisibility(open ? VISIBLE : GONE);
        // Heard once the drawer has settled, as at the end of its animation.
        post(new Runnable() {
            public void run() {
                if (listener == null) {
                    return;
                }
                if (open) {
                    listener.a(drawer);
                } else {
                    listener.b(drawer);
                }
            }
        });
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View drawer = getDrawer();
        if (shadow != null && j(drawer)) {
            shadow.setBounds(drawer.getRight(), 0, drawer.getRight() + shadow.getIntrinsicWidth(), getHeight());
            shadow.draw(canvas);
        }
    }
}
