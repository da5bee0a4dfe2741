/*
 * Produces a value from any number of arguments; CachedTest counts its calls.
 */
package com.dorvovo.utils.shims.function;

public interface Supplier<T> {
	T get(Object... args);
}
