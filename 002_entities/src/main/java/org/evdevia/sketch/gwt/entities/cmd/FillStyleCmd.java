/*
 * Base for fill style commands that perform, build their inverse and accept visitors.
 */
package org.evdevia.sketch.gwt.entities.cmd;

public abstract class FillStyleCmd {
  
  public abstract void perform();

  public abstract FillStyleCmd getUndoCmd();
  
  public abstract void accept(IFillStyleCmdVisitor visitor);
  
}
