/*
 * Visitor over the shape commands, with one overload per concrete type. CompoundShapeCommand has
 * its own overload, and a visitor can reach its parts through getCommands.
 */
package org.evdevia.sketch.gwt.entities.cmd;

public interface IShapeCmdVisitor {

  public void visit(ChangeDoublePropertyCmd cmd);

  public void visit(ChangeIntPropertyCmd cmd);

  public void visit(ChangeStringPropertyCmd cmd);

  public void visit(ChangeObjectPropertyCmd cmd);

  public void visit(CompoundShapeCommand cmd);

  public void visit(InsertShapeCmd cmd);

  public void visit(DeleteShapeCmd cmd);

  public void visit(ChangeBooleanPropertyCmd cmd);

  public void visit(ChangeConstraintRefCmd cmd);

}
