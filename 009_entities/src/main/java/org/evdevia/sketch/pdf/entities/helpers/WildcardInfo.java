/*
 * Holds the result of parsing one wildcard: its full text and name, plus either an optional number
 * with a parameter list, or an error message. The error constructor leaves the number null and
 * keeps the default empty parameter list, while the other constructor stores whatever list it is
 * given.
 */
package org.evdevia.sketch.pdf.entities.helpers;

import java.util.ArrayList;
import java.util.List;

public class WildcardInfo {
	private String wildcard;
	private String wildcardName;
	private Integer wildcardNumber;
	private List<String> parameters = new ArrayList<>();
	private String error;

	public WildcardInfo(String wildcard, String wildcardName, String error) {
		this.wildcard = wildcard;
		this.wildcardName = wildcardName;
		this.error = error;
	}

	public WildcardInfo(String wildcard, String wildcardName, Integer wildcardNumber, List<String> parameters) {
		this.wildcard = wildcard;
		this.wildcardName = wildcardName;
		this.wildcardNumber = wildcardNumber;
		this.parameters = parameters;
	}

	public String getWildcard() {
		return wildcard;
	}

	public String getWildcardName() {
		return wildcardName;
	}

	public Integer getWildcardNumber() {
		return wildcardNumber;
	}

	public List<String> getParameters() {
		return parameters;
	}

	public String getError() {
		return error;
	}
}
