// Stand-in for org.osito.androidpromise.deferred.Promise of the androidpromise library (not available here).
package org.osito.androidpromise.deferred;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * A value or error that becomes known later, once. Callbacks added before then run when it is
 * settled, on the settling thread (the ...OnMainThread ones are posted to the main looper);
 * callbacks added afterwards run (or are posted) at once. Callbacks return this promise, so
 * chains keep its value.
 */
public class Promise<T> {
	private final List<Callback> callbacks = new ArrayList<Callback>();
	private boolean settled;
	private T value;
	private Throwable error;

	Promise() {
	}

	public Promise<T> then(Task<T> task) {
		return add(new Callback(task, false, false));
	}

	public Promise<T> thenOnMainThread(Task<T> task) {
		return add(new Callback(task, false, true));
	}

	public Promise<T> onError(Task<Throwable> task) {
		return add(new Callback(task, true, false));
	}

	public Promise<T> onErrorOnMainThread(Task<Throwable> task) {
		return add(new Callback(task, true, true));
	}

	/**
	 * A promise of the converted value. An error of this promise, or an exception thrown by the
	 * converter, becomes its error.
	 */
	public <R> Promise<R> convert(final Converter<T, R> converter) {
		final Promise<R> converted = new Promise<R>();
		then(new Task<T>() {
			@Override
			public void run(T result) {
				R convertedValue;
				try {
					convertedValue = converter.transform(result);
				} catch (RuntimeException e) {
					converted.settle(null, e);
					return;
				}
				converted.settle(convertedValue, null);
			}
		});
		onError(new Task<Throwable>() {
			@Override
			public void run(Throwable result) {
				converted.settle(null, result);
			}
		});
		return converted;
	}

	/**
	 * Sets the value, or the error when it is not null, and runs the waiting callbacks. Only the
	 * first call counts.
	 */
	void settle(T value, Throwable error) {
		List<Callback> waiting;
		synchronized (this) {
			if (settled) {
				return;
			}
			settled = true;
			this.value = value;
			this.error = error;
			waiting = new ArrayList<Callback>(callbacks);
			callbacks.clear();
		}
		for (Callback callback : waiting) {
			callback.fire();
		}
	}

	private Promise<T> add(Callback callback) {
		synchronized (this) {
			if (!settled) {
				callbacks.add(callback);
				return this;
			}
		}
		callback.fire();
		return this;
	}

	/** A task waiting for the value (or for the error), maybe to run on the main thread. */
	private class Callback implements Runnable {
		private final Task task;
		private final boolean forError;
		private final boolean onMainThread;

		Callback(Task task, boolean forError, boolean onMainThread) {
			this.task = task;
			this.forError = forError;
			this.onMainThread = onMainThread;
		}

		void fire() {
			if (forError != (error != null)) {
				return;
			}
			if (onMainThread) {
				new Handler(Looper.getMainLooper()).post(this);
			} else {
				run();
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public void run() {
			task.run(forError ? error : value);
		}
	}
}
