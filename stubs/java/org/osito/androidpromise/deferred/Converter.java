// Stand-in for org.osito.androidpromise.deferred.Converter of the androidpromise library (not available here).
package org.osito.androidpromise.deferred;

/**
 * Turns a promise's value into the value of the promise made by Promise.convert.
 */
public interface Converter<S, R> {
	R transform(S source);
}
