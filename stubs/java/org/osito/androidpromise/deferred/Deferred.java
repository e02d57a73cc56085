// Stand-in for org.osito.androidpromise.deferred.Deferred of the androidpromise library (not available here).
package org.osito.androidpromise.deferred;

/**
 * A promise that its maker settles by hand.
 */
public class Deferred<T> extends Promise<T> {

	private Deferred() {
	}

	public static <T> Deferred<T> newDeferred() {
		return new Deferred<T>();
	}

	public void resolve(T value) {
		settle(value, null);
	}
}
