package com.selvilia.japanesekanalibrary;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the platform's own TabHost run under Robolectric (whose stand-in draws no tabs), so the
 * tabs show and work as on a device.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
