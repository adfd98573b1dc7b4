// Stand-in for the BlurNavigationDrawer library's BlurDrawerLayout (not served by any registry):
// a support DrawerLayout; the callers use openDrawer(View), closeDrawers() and isDrawerOpen(View).
package com.charbgr.BlurNavigationDrawer.v7;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

/**
 * Drawer layout declared in XML. The content behind an open drawer is dimmed by the
 * DrawerLayout scrim instead of being blurred.
 */
public class BlurDrawerLayout extends DrawerLayout {

    public BlurDrawerLayout(Context context) {
        super(context);
    }

    public BlurDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
