/*
 * One-argument callback that returns a result of another type.
 */
package com.dorvovo.utils.shims.function;

public interface UniFunction<T, R> {
	R apply(T t);
}
