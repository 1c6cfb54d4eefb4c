/*
 * Supplies EntitiesSvgRenderer instances, one per call.
 */
package org.evdevia.sketch.pdf.entities;

public interface IEntitiesSvgRendererFactory {
	EntitiesSvgRenderer newEntitiesSvgRenderer();
}
