/*
 * Scrollable tab strip that mirrors a TabHost. addTab inflates a tab view into tabContainer, tags
 * it with the tab's tag string and registers a matching TabHost tab. A click on a view switches
 * the host by that tag through TabClickListener. The host's change callback, routed through
 * TabChangeListener, marks the view selected, scrolls to it and then calls any listener given to
 * setOnTabChangedListener. setTabHost must be called before addTab or any tab accessor.
 */
package com.gardenor.musicplayer;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;

public class ScrollTab extends LinearLayout {

	private TabHost tabHost;
	/**
	 * Outside listener, called after the strip has updated its selection.
	 */
	TabHost.OnTabChangeListener tabChangeListener;
	private TabHost.OnTabChangeListener internalTabChangeListener = new TabChangeListener(this);
	private View.OnClickListener tabClickListener = new TabClickListener(this);
	private View scrollView;
	LinearLayout tabContainer;

	public ScrollTab(Context context) {
		this(context, null);
	}

	public ScrollTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		// Orientation is read before inflating to choose the horizontal or vertical layout; either
		// layout has to supply the scrollview and tabcontainer ids used below.
		if (getOrientation() == HORIZONTAL)
			inflater.inflate(R.layout.hscrolltab, this, true);
		else
			inflater.inflate(R.layout.vscrolltab, this, true);
		scrollView = findViewById(R.id.scrollview);
		tabContainer = (LinearLayout) findViewById(R.id.tabcontainer);
	}

	final void selectTab(View view) {
		// The scroll view's tag remembers the previously selected tab view so it can be
		// deselected.
		View oldView = (View) scrollView.getTag();
		if (oldView != null)
			oldView.setSelected(false);
		
		view.setSelected(true);
		scrollView.setTag(view);
		if (scrollView instanceof HorizontalScrollView)
			((HorizontalScrollView) scrollView).scrollToView(view);
		else if (scrollView instanceof VerticalScrollView)
			((VerticalScrollView) scrollView).scrollToView(view);
	}

	public void setTabHost(TabHost tabHost) {
		this.tabHost = tabHost;
		this.tabHost.setOnTabChangedListener(internalTabChangeListener);
	}

	public void addTab(String tag, int layoutId, Intent content) {
		Context context = getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(layoutId, tabContainer);
		// Inflating into tabContainer appends, so the last child is the new tab; its tag matches
		// the TabHost tag that the listeners look up.
		View tabView = tabContainer.getChildAt(tabContainer.getChildCount() - 1);
		tabView.setTag(tag);
		tabView.setOnClickListener(tabClickListener);
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(tag).setContent(content));
	}

	public int getCurrentTab() {
		return tabHost.getCurrentTab();
	}

	public String getCurrentTabTag() {
		return tabHost.getCurrentTabTag();
	}

	public void setCurrentTab(int index) {
		tabHost.setCurrentTab(index);
	}

	public void setCurrentTabByTag(String tag) {
		tabHost.setCurrentTabByTag(tag);
	}

	public void setOnTabChangedListener(TabHost.OnTabChangeListener listener) {
		// Only stored here; the TabHost keeps the internal listener, which calls this one
		// afterwards.
		tabChangeListener = listener;
	}

}
