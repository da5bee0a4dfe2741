/*
 * Memoizes a supplier's result for the arguments of the last call and recomputes it once it is
 * older than a limit in milliseconds, which may depend on the cached value.
 */
package com.dorvovo.utils.shims;

import com.dorvovo.utils.shims.function.Supplier;
import com.dorvovo.utils.shims.function.UniFunction;

import java.util.Date;
import java.util.Objects;

public class Cached<T> {
	private Supplier<T> s;
	private UniFunction<T, Integer> limit;
	private boolean immediate;
	private long lastRun;
	private Object[] lastArgs;
	private T lastResult;

	public Cached(Supplier<T> s, UniFunction<T, Integer> limit) {
		this(s, limit, false);
	}

	public Cached(Supplier<T> s, int limit) {
		this(s, limit, false);
	}

	public Cached(Supplier<T> s, UniFunction<T, Integer> limit, boolean immediate) {
		this.s = s;
		this.limit = limit;
		this.immediate = immediate;
		lastRun = 0;
		lastArgs = new Object[] {};
		lastResult = null;
	}

	public Cached(Supplier<T> s, final int limit, boolean immediate) {
		this.s = s;
		this.limit = new UniFunction<T, Integer>() {
			@Override
			public Integer apply(T t) {
				return limit;
			}
		};
		this.immediate = immediate;
		lastRun = 0;
		lastArgs = new Object[] {};
		lastResult = null;
	}

	public void clearCache() {
		lastRun = 0;
		lastResult = null;
	}

	private static boolean arraysEqual(Object[] a1, Object[] a2) {
		if (a1.length != a2.length) {
			return false;
		}
		for (int i = 0; i < a1.length; i++) {
			if (!Objects.equals(a1[i], a2[i])) {
				return false;
			}
		}
		return true;
	}

	public T call(Object... args) {
		// For example, with a limit of 1000, a call 1500 ms after the last run, or a call with
		// different arguments, calls the supplier again; the limit function sees the old result,
		// which is null at first.
		if (new Date().getTime() - lastRun > limit.apply(lastResult) || !arraysEqual(lastArgs, args)) {
			T realLastResult = lastResult;
			lastRun = new Date().getTime();
			lastResult = s.get(args);
			lastArgs = args;
			// In immediate mode a refresh still returns the previous result if there was one.
			if (realLastResult != null && immediate) {
				return realLastResult;
			}
		}
		return lastResult;
	}
}
