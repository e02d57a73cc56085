/*
 * Receives each station a parser builds, one call per station.
 */
package com.q8.application;

import com.q8.business.Station;

public interface StationHandler {
	void handle(Station station);
}
