/*
 * Supplies EntitiesImageRenderer instances, one per call.
 */
package org.evdevia.sketch.pdf.entities;

public interface IEntitiesImageRendererFactory {
	EntitiesImageRenderer newEntitiesImageRenderer();
}
