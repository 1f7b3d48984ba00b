/*
 * Stand-in for the sharing library's sign-in callback, which no registry serves: the two calls
 * that FacebookActivity and MainActivity implement.
 */
package com.nostra13.socialsharing.common;

public interface AuthListener {
	void onAuthSucceed();

	void onAuthFail(String error);
}
