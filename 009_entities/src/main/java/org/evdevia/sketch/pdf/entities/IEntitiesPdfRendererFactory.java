/*
 * Supplies EntitiesPdfRenderer instances, one per call.
 */
package org.evdevia.sketch.pdf.entities;

public interface IEntitiesPdfRendererFactory {
	EntitiesPdfRenderer newEntitiesPdfRenderer();
}
