/*
 * Visitor with one overload per stroke style command, called from each accept.
 */
package org.evdevia.sketch.gwt.entities.cmd;

public interface IStrokeStyleCmdVisitor {

  public void visit(ChangeStrokeStyleCmd cmd);

  public void visit(AddStrokeStyleCmd cmd);

  public void visit(DeleteStrokeStyleCmd cmd);

}
