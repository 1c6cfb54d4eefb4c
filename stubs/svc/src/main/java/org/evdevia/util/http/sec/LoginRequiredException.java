/*
 * Stand-in for the maker's utility library (org.evdevia.util.http.sec): thrown where a call needs a
 * logged on user; carries the URL to log on at.
 */
package org.evdevia.util.http.sec;

public class LoginRequiredException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private final String loginUrl;

	public LoginRequiredException(String loginUrl) {
		super("Login required at [" + loginUrl + "]");
		this.loginUrl = loginUrl;
	}

	public String getLoginUrl() {
		return loginUrl;
	}
}
