/*
 * Base for color commands that perform, build their inverse and accept visitors.
 */
package org.evdevia.sketch.gwt.entities.cmd;

public abstract class ColorCmd {

  public abstract void perform();

  public abstract ColorCmd getUndoCmd();

  public abstract void accept(IColorCmdVisitor visitor);

}
