/*
 * Stand-in for the maker's utility library (org.evdevia.util.aop): resources bound to the current
 * thread by key, among them the logged on user's data under the LOGIN_* keys.
 */
package org.evdevia.util.aop;

import java.security.Principal;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class ThreadLocalManager {
	public static final String LOGIN_LOCALE = ThreadLocalManager.class.getName() + ".loginLocale";
	public static final String LOGIN_TIME_ZONE = ThreadLocalManager.class.getName() + ".loginTimeZone";
	public static final String LOGIN_PRINCIPAL = ThreadLocalManager.class.getName() + ".loginPrincipal";

	private static final ThreadLocal<Map<String, Object>> RESOURCES = ThreadLocal.withInitial(HashMap::new);

	private ThreadLocalManager() {
	}

	public static void bindResource(String key, Object resource) {
		RESOURCES.get().put(key, resource);
	}

	public static Object getBoundResource(String key) {
		return RESOURCES.get().get(key);
	}

	public static void unbindResource(String key) {
		RESOURCES.get().remove(key);
	}

	public static Locale getLoginLocale() {
		return (Locale) getBoundResource(LOGIN_LOCALE);
	}

	public static TimeZone getLoginTimeZone() {
		return (TimeZone) getBoundResource(LOGIN_TIME_ZONE);
	}

	public static Principal getLoginPrincipal() {
		return (Principal) getBoundResource(LOGIN_PRINCIPAL);
	}
}
