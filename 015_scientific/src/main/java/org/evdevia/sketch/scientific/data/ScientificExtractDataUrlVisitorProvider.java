package org.evdevia.sketch.scientific.data;

import org.evdevia.sketch.entities.data.ExtractDataUrlVisitor;
import org.evdevia.sketch.entities.service.IShapeVisitorExtensionProvider;

public  class ScientificExtractDataUrlVisitorProvider implements IShapeVisitorExtensionProvider<ExtractDataUrlVisitor> {
	/**
	 * The visitor sends it as maxResults; only a negative value suppresses it.
	 */
	private int maxResults;

	public ScientificExtractDataUrlVisitorProvider(int maxResults) {
		this.maxResults = maxResults;
	}
	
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
