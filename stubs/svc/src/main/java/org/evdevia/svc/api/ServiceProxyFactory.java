/*
 * Stand-in for the maker's service framework (org.evdevia.svc.api): a proxy that calls the service
 * registered at the time of each call, so a service may be used before its component has started.
 */
package org.evdevia.svc.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

public final class ServiceProxyFactory {
	private ServiceProxyFactory() {
	}

	public static <T> T getServiceProxy(ServiceRegistry registry, Class<T> iface) {
		return iface.cast(Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[] { iface }, (proxy, method, args) -> {
			final T target = registry.getService(iface)
					.orElseThrow(() -> new IllegalStateException("No service registered for [" + iface.getName() + "]"));
			try {
				return method.invoke(target, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		}));
	}
}
