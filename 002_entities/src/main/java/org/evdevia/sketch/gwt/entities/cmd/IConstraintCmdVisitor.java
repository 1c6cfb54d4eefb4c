/*
 * Visitor over the three constraint commands, called back from each command's accept.
 */
package org.evdevia.sketch.gwt.entities.cmd;

public interface IConstraintCmdVisitor {
  
  public void visit(ChangeConstraintCmd cmd);
  
  public void visit(DeleteConstraintCmd cmd);
  
  public void visit(AddConstraintCmd cmd);
  
}
