// Stand-in for org.osito.androidpromise.deferred.PromiseCallable of the androidpromise library (not available here).
package org.osito.androidpromise.deferred;

/**
 * Work for Function.execute that itself returns a promise; Function's promise settles as that one
 * does.
 */
public interface PromiseCallable<T> {
	Promise<T> call() throws Exception;
}
