/*
 * Shows a row of text tabs, one per page of a ViewPager, inside a horizontal scroller.
 * setViewPager builds the tabs from the adapter's page titles, takes over the pager's page
 * listener and highlights the current page. Tab clicks change the pager's page. Each page
 * selection recolors the tabs and is then passed on, with every other pager event, to the listener
 * given through setOnPageChangeListener.
 */
package com.solratia.shortcut.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 标签栏：ViewPager 的每个页面标题一个标签，点击标签切换页面，选中的标签高亮
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
	private static final int SELECTED_COLOR = 0xFF1E88E5;
	private static final int NORMAL_COLOR = 0xFF757575;
	private final LinearLayout tabsContainer;
	private ViewPager.OnPageChangeListener delegatePageListener;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Filling the viewport makes the tab container span the strip's full width even with few
		// tabs.
		setFillViewport(true);
		tabsContainer = new LinearLayout(context);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		delegatePageListener = listener;
	}

	public void setViewPager(final ViewPager pager) {
		// The pager keeps one listener set this way, so this replaces any earlier one; other code
		// receives page events only through setOnPageChangeListener.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageSelected(int position) {
				select(position);
				delegatePageListener.onPageSelected(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				delegatePageListener.onPageScrollStateChanged(state);
			}
		});
		// Clearing first lets setViewPager be called again without doubling the tabs; the page
		// count is read once here, so later adapter changes show only after another call.
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(24, 0, 24, 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		// Needed because the pager does not report the page already showing as a selection.
		select(pager.getCurrentItem());
	}

	private void select(int position) {
		// Each child is cast to TextView, which holds because only setViewPager adds children.
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			((TextView) tabsContainer.getChildAt(i)).setTextColor(i == position ? SELECTED_COLOR : NORMAL_COLOR);
		}
	}
}
