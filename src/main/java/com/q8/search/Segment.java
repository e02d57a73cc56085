/*
 * A list of stations tagged with a start index that only the package-private constructor sets.
 */
package com.q8.search;

import com.q8.business.Station;

import java.util.ArrayList;

public class Segment extends ArrayList<Station> {
	private int startIndex;
	
	Segment(int startIndex) {
		this.startIndex = startIndex;
	}
	
	public int getStartIndex() {
		return startIndex;
	}
	
}
