/*
 * ViewPager that asks an ExtendedWebView child whether its content can scroll horizontally, so a
 * drag turns the page only when the web content cannot move further that way.
 */
package com.mivorio.dev711371.app839063;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class WebViewPager extends ViewPager {

	public WebViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		if (v instanceof ExtendedWebView) {
			return ((ExtendedWebView) v).canScrollContent(-dx);
		}

		return super.canScroll(v, checkV, dx, x, y);
	}

}
