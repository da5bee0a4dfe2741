/*
 * One-argument callback with no result; HttpHelper.post hands it the request.
 */
package com.dorvovo.utils.shims.function;

public interface Consumer<T> {
	void apply(T t);
}
