package com.q8.presentation.search;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.q8.R;

/**
 * Tab listener of the search screen: the first select adds the tab's fragment to root_container,
 * later selects show it and unselects hide it, so its state and onHiddenChanged are kept.
 */
public class SearchTabListener<T extends Fragment> implements ActionBar.TabListener {

	private final SearchActivity activity;
	private final String tag;
	private final Class<T> clazz;
	private Fragment fragment;

	public SearchTabListener(SearchActivity activity, String tag, Class<T> clazz) {
		this.activity = activity;
		this.tag = tag;
		this.clazz = clazz;
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		if (fragment == null) {
			// A recreated activity already holds the fragment under its tag.
			fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
		}
		if (fragment == null) {
			fragment = Fragment.instantiate(activity, clazz.getName());
			ft.add(R.id.root_container, fragment, tag);
		} else {
			ft.show(fragment);
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		if (fragment != null) {
			ft.hide(fragment);
		}
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
