/*
 * Part of the stand-in service host: the registrations that the deployment makes besides the
 * components, as the components expect them from outside.
 */
package org.evdevia.svc.host;

import org.evdevia.svc.api.ServiceRegistry;

final class Deployment {
	private Deployment() {
	}

	static void register(ServiceRegistry registry) {
	}
}
