/*
 * Puts a new action bar fragment into the given container of an activity, under a fixed tag so it
 * can be found again.
 */
package com.q8.presentation.main.actionbar;

import androidx.fragment.app.FragmentActivity;

public class ActionBar {
	
	public static final String ACTIONBAR_TAG = "ACTIONBAR";
	
	public static void createActionBarFor(FragmentActivity activity, int viewId) {
		activity.getSupportFragmentManager().beginTransaction().replace(viewId, new ActionBarFragment(), ACTIONBAR_TAG).commit();
	}
}
