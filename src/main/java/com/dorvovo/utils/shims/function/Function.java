package com.dorvovo.utils.shims.function;

/**
 * A callback with no arguments and no result.
 */
public interface Function {
	void call();
}
