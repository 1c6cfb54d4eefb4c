/*
 * Visitor over the add, change and delete commands for layers and pages, reached through each
 * command's accept.
 */
package org.evdevia.sketch.gwt.entities.cmd;

public interface IDrawingCmdVisitor {

  public void visit(AddLayerCmd cmd);

  public void visit(ChangeLayerCmd cmd);

  public void visit(DeleteLayerCmd cmd);

  public void visit(AddPageCmd cmd);

  public void visit(ChangePageCmd cmd);

  public void visit(DeletePageCmd cmd);

}
