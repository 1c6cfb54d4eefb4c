package org.evdevia.sketch.scientific.data;

import org.evdevia.sketch.entities.data.ExtractDataUrlVisitor;
import org.evdevia.sketch.entities.service.IShapeVisitorExtensionProvider;

public  class ScientificExtractDataUrlVisitorProvider implements IShapeVisitorExtensionProvider<ExtractDataUrlVisitor> {
	/**
	 * Starts at 0, which the visitor sends as maxResults=0; only a negative value suppresses it.
	 */
	private int maxResults;
	
	@Override
	public void addShapeVisitorExtension(ExtractDataUrlVisitor baseVisitor) {
		// the constructor registers the extension with the base visitor
		ScientificExtractDataUrlVisitor seduv = new ScientificExtractDataUrlVisitor(baseVisitor);
		seduv.setMaxResults(maxResults);
	}
	
	public int getMaxResults() {
		return maxResults;
	}
	
	public void setMaxResults(int maxResults) {
		this.maxResults = maxResults;
	}
}
