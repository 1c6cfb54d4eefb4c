/*
 * Visitor with one overload per fill style command, called from each accept.
 */
package org.evdevia.sketch.gwt.entities.cmd;

public interface IFillStyleCmdVisitor {

  public void visit(ChangeFillStyleCmd cmd);

  public void visit(AddFillStyleCmd cmd);

  public void visit(DeleteFillStyleCmd cmd);

}
