/*
 * Test host only: lets the framework's own TabHost run under Robolectric. Robolectric's built-in
 * ShadowTabHost adds tab indicators to the TabHost instead of its TabWidget and switches no tab
 * content, so FragmentTabHost never shows a tab's fragment and getTabWidget() has no tabs.
 * Registered in src/test/resources/robolectric.properties; it implements nothing itself.
 */
package com.sollario.stub;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
