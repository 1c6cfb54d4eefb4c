/*
 * Stand-in for the maker's service framework (org.evdevia.svc.api): hands the host's services
 * (ServiceRegistry, ConfigurationEngine, ComponentManager) to a starting component.
 */
package org.evdevia.svc.api;

import java.util.Optional;

public interface ServiceContext {
	<T> Optional<T> getService(Class<T> serviceClass);
}
