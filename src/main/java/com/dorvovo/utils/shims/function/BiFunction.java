/*
 * Two-argument callback with a result, as FileAutoSyncerOptions.handler uses.
 */
package com.dorvovo.utils.shims.function;

public interface BiFunction<A, B, R> {
	R apply(A a, B b);
}
