package com.dorvovo.core;

import com.github.kevinsawicki.http.HttpRequest;

public class API {
	/**
	 * Sends the login as headers, so it must come before the request's body is opened.
	 */
	public static void authorizeRequest(PredictContext predictContext, HttpRequest request) {
		LoginStatus loginStatus = predictContext.loginStatus;
		request.header("user-name", loginStatus.userName);
		if (loginStatus.token != null) {
			request.header("token", loginStatus.token);
		}
	}
}
