// Stand-in for org.osito.androidpromise.deferred.Task of the androidpromise library (not available here).
package org.osito.androidpromise.deferred;

/**
 * A callback given a promise's value, or its error.
 */
public interface Task<T> {
	void run(T result);
}
