/*
 * Visitor with one overload per color command, called from each command's accept.
 */
package org.evdevia.sketch.gwt.entities.cmd;

public interface IColorCmdVisitor {

  public void visit(ChangeColorCmd cmd);

  public void visit(AddColorCmd cmd);

  public void visit(DeleteColorCmd cmd);

}
