/*
 * Stand-in for the maker's service framework (org.evdevia.svc.api), which is not available: a
 * component that the host starts and stops.
 */
package org.evdevia.svc.api;

public interface Component {
	void start(ServiceContext context) throws Exception;

	void stop(ServiceContext context) throws Exception;
}
