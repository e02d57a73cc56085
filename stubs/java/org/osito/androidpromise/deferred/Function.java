// Stand-in for org.osito.androidpromise.deferred.Function of the androidpromise library (not available here).
package org.osito.androidpromise.deferred;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread and gives a promise of its result: a thrown exception becomes the
 * promise's error. Without on(..) the work runs on a shared cached thread pool.
 */
public final class Function {
	private static final ExecutorService DEFAULT_EXECUTOR = Executors.newCachedThreadPool();

	private Function() {
	}

	public static <T> Promise<T> execute(Callable<T> callable) {
		return on(DEFAULT_EXECUTOR).execute(callable);
	}

	/**
	 * Settles as the promise returned by the callable does.
	 */
	public static <T> Promise<T> execute(final PromiseCallable<T> callable) {
		final Promise<T> promise = new Promise<T>();
		DEFAULT_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Promise<T> inner;
				try {
					inner = callable.call();
				} catch (Exception e) {
					promise.settle(null, e);
					return;
				}
				inner.then(new Task<T>() {
					@Override
					public void run(T result) {
						promise.settle(result, null);
					}
				}).onError(new Task<Throwable>() {
					@Override
					public void run(Throwable result) {
						promise.settle(null, result);
					}
				});
			}
		});
		return promise;
	}

	public static OnExecutor on(Executor executor) {
		return new OnExecutor(executor);
	}

	/** Runs work on the executor given to Function.on. */
	public static final class OnExecutor {
		private final Executor executor;

		private OnExecutor(Executor executor) {
			this.executor = executor;
		}

		public <T> Promise<T> execute(final Callable<T> callable) {
			final Promise<T> promise = new Promise<T>();
			executor.execute(new Runnable() {
				@Override
				public void run() {
					T result;
					try {
						result = callable.call();
					} catch (Exception e) {
						promise.settle(null, e);
						return;
					}
					promise.settle(result, null);
				}
			});
			return promise;
		}
	}
}
