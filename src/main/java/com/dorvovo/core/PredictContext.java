package com.dorvovo.core;

/**
 * What a prediction is made under: the user's login.
 */
public class PredictContext {
	LoginStatus loginStatus;

	public PredictContext(LoginStatus loginStatus) {
		this.loginStatus = loginStatus;
	}
}
