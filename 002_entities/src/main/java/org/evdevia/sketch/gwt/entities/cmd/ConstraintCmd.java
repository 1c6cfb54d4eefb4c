/*
 * Base for constraint commands that perform, build their inverse and accept visitors.
 */
package org.evdevia.sketch.gwt.entities.cmd;

public abstract class ConstraintCmd {

  public abstract void perform();

  public abstract ConstraintCmd getUndoCmd();

  public abstract void accept(IConstraintCmdVisitor visitor);

}
