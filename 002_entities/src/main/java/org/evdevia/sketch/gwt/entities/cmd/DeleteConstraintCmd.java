/*
 * Removes a constraint from a constraint list and detaches it from every shape that refers to it.
 * perform first installs a palette array that lacks the entry at the recorded position. It then
 * walks the constraint's references and asks each referenced shape to drop that reference. The
 * undo is an AddConstraintCmd with the same container, position and constraint.
 */
package org.evdevia.sketch.gwt.entities.cmd;

import com.google.gwt.core.client.JsArray;

import org.evdevia.sketch.gwt.entities.base.JsAbstrConstraint;
import org.evdevia.sketch.gwt.entities.base.JsAbstrConstraintRef;
import org.evdevia.sketch.gwt.entities.base.JsAbstrShape;
import org.evdevia.sketch.gwt.entities.helpers.JsArrayHelper;
import org.evdevia.sketch.gwt.entities.palette.JsConstraintList;

public class DeleteConstraintCmd extends ConstraintCmd {

  private final JsConstraintList container;

  private final int position;

  private final JsAbstrConstraint constraint;

  public DeleteConstraintCmd(JsConstraintList container, int position) {
    this.container = container;
    this.position = position;
    // The constraint is read at construction, so position must be a valid index in the list at
    // that moment and must still point to it when perform runs.
    this.constraint = this.container.getPalette().get(this.position);
  }

  protected DeleteConstraintCmd(JsConstraintList container, int position, JsAbstrConstraint constraint) {
    this.container = container;
    this.position = position;
    this.constraint = constraint;
  }

  public int getPosition() {
    return position;
  }

  public JsAbstrConstraint getConstraint() {
    return constraint;
  }

  public void perform() {
    final JsArray<JsAbstrConstraint> old = container.getPalette();
    final JsArray<JsAbstrConstraint> n = JsArrayHelper.cloneDelete(old, position);
    container.setPalette(n);
    final JsArray<JsAbstrConstraintRef> refs = constraint.getReferences();
    // A null reference list means no shape is detached; only the list entry is removed.
    if (refs != null) {
      for (int i = 0; i < refs.length(); i++) {
        final JsAbstrConstraintRef ref = refs.get(i);
        final JsAbstrShape shape = ref.getShape();
        shape.removeConstraintRef(ref);
      }
    }
  }

  public ConstraintCmd getUndoCmd() {
    return new AddConstraintCmd(container, position, constraint);
  }

  public void accept(IConstraintCmdVisitor visitor) {
    visitor.visit(this);
  }

}
