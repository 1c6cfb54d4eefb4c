/*
 * Stand-in for the maker's service framework (org.evdevia.svc.api): the component manager that a
 * component tells when its registrations are complete. Registrations are visible at once here, so
 * commit only logs.
 */
package org.evdevia.svc.api;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ComponentManager {
	private static final Logger log = LoggerFactory.getLogger(ComponentManager.class);

	public void commit() {
		log.info("Registrations committed");
	}
}
