/*
 * Checks PredictCache in two ways: put keeps the better of two results for a prefix and evicts old
 * prefixes, and update turns a cached prediction into one for longer typed text by trimming off
 * the part the new text has used up.
 */
package com.dorvovo.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.dorvovo.utils.Predict.LongPredictResult;
import com.dorvovo.utils.Predict.PredictResult;
import com.dorvovo.utils.Predict.SortResult;

import org.junit.Test;

public class PredictCacheTest {
	private static PredictResult result(String... tokens) {
		LongPredictResult lp = new LongPredictResult(tokens, "", null, null);
		return new PredictResult(new LongPredictResult[] { lp }, new SortResult[0]);
	}

	@Test
	public void putKeepsBetterResultAndDropsOldestPrefix() {
		PredictCache cache = new PredictCache();
		PredictResult shorter = result("a");
		PredictResult longer = result("a", "b");
		cache.put("p0", shorter);
		// Two tokens beat one under PredictResult.betterThan, so longer replaces shorter, while
		// the one-token result put next does not replace longer.
		cache.put("p0", longer);
		cache.put("p0", result("c"));
		assertSame(longer, cache.get("p0"));
		assertNull(cache.get("unknown"));
		// Ten new prefixes leave only ten entries, so p0, last used before all of them, is the one
		// dropped.
		for (int i = 1; i <= 10; i++) {
			cache.put("p" + i, result("x"));
		}
		assertNull(cache.get("p0"));
		assertEquals(10, cache.cache.size());
	}

	@Test
	public void updateReusesPredictionAfterTyping() {
		PredictResult pr = result("foo", "(", "bar");
		LongPredictResult partial = PredictCache.update("x = ", "x = foo(b", pr).longPredicts[0];
		assertArrayEquals(new String[] { "ar" }, partial.tokens);
		assertEquals("b", partial.current);

		// When the typed text ends on a token boundary, the test expects an empty first token and
		// the last whole token as current.
		LongPredictResult whole = PredictCache.update("x = ", "x = foo(", pr).longPredicts[0];
		assertArrayEquals(new String[] { "", "bar" }, whole.tokens);
		assertEquals("(", whole.current);

		assertNull(PredictCache.update("x = ", "y = foo", pr));
		assertNull(PredictCache.update("x = ", "x = foo", new PredictResult(new LongPredictResult[0], new SortResult[0])));
	}

	@Test
	public void updateKeepsOnlyPredictionsThatMatchTypedText() {
		LongPredictResult shortNext = new LongPredictResult(new String[] { "foo", "(", "b" }, "", null, null);
		LongPredictResult otherStart = new LongPredictResult(new String[] { "f" }, "", null, null);
		PredictResult pr = new PredictResult(new LongPredictResult[] { result("foo", "(", "bar").longPredicts[0], shortNext, otherStart }, new SortResult[0]);
		// Typed fo goes past the one-token f prediction, so it is dropped; the other two keep what
		// remains, such as o, (, b.
		LongPredictResult[] partial = PredictCache.update("x = ", "x = fo", pr).longPredicts;
		assertEquals(2, partial.length);
		assertArrayEquals(new String[] { "o", "(", "b" }, partial[1].tokens);
		LongPredictResult[] later = PredictCache.update("x = ", "x = foo(ba", pr).longPredicts;
		assertEquals(1, later.length);
		assertArrayEquals(new String[] { "r" }, later[0].tokens);
	}
}
