package com.dorvovo.utils;

import com.dorvovo.utils.shims.function.Consumer;
import com.github.kevinsawicki.http.HttpRequest;

public class HttpHelper {
	/**
	 * Posts to url after the consumer has set up the request. Returns the body when the status is
	 * OK, else null; HttpRequestException reaches the caller.
	 */
	public static String post(String url, Consumer<HttpRequest> consumer) {
		HttpRequest request = HttpRequest.post(url);
		consumer.apply(request);
		if (request.ok()) {
			return request.body();
		}
		return null;
	}
}
