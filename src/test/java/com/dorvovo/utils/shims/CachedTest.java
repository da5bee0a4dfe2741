/*
 * Checks Cached's memoizing of a counting Supplier: results are kept per argument list, and in
 * immediate mode a new argument list is answered once with the previous result.
 */
package com.dorvovo.utils.shims;

import static org.junit.Assert.assertEquals;

import com.dorvovo.utils.shims.function.Supplier;

import org.junit.Test;

public class CachedTest {
	private static Supplier<Integer> counter() {
		return new Supplier<Integer>() {
			int calls = 0;

			@Override
			public Integer get(Object... args) {
				return ++calls;
			}
		};
	}

	@Test
	public void memoizesPerArgumentsWithinLimit() {
		Cached<Integer> cached = new Cached<>(counter(), 60_000);
		assertEquals(Integer.valueOf(1), cached.call("a"));
		assertEquals(Integer.valueOf(1), cached.call("a"));
		assertEquals(Integer.valueOf(2), cached.call("b"));
		// (b, null) is a different argument list from (b), so the counter runs again and gives 3.
		assertEquals(Integer.valueOf(3), cached.call("b", null));
		assertEquals(Integer.valueOf(3), cached.call("b", null));
	}

	@Test
	public void immediateModeReturnsPreviousResultOnceAfterRefresh() {
		Cached<Integer> cached = new Cached<>(counter(), 60_000, true);
		assertEquals(Integer.valueOf(1), cached.call("a"));
		// The first call for b returns the last result, 1; the next call gives b's own count, 2.
		assertEquals(Integer.valueOf(1), cached.call("b"));
		assertEquals(Integer.valueOf(2), cached.call("b"));
	}
}
