/*
 * Stand-in for Robolectric's own shadow of TabHost, which keeps the tabs in a list of its own and
 * lays their indicators over the whole TabHost: on the TV the framework's TabHost and TabSpec run
 * as they are (indicators in the TabWidget, focusable, one tab's content shown at a time).
 */
package com.vellatro.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class TvTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class TvTabSpec {
    }
}
