/*
 * Names the two content views the action bar switches between.
 */
package com.q8.presentation.main.actionbar;

public enum ViewType {
	DISTANCE,
	MAP
}
