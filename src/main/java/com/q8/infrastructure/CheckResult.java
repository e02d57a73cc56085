package com.q8.infrastructure;

/**
 * Outcome of the environment check that runs before the main screen.
 */
public enum CheckResult {
	NO_ERROR,
	ERROR_MAPS,
	ERROR_WIFI,
	ERROR_SERVICE_PROVIDERS
}
