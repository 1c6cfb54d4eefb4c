package org.evdevia.sketch.scientific.entities;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.evdevia.sketch.entities.base.AbstrDisplayRule;
import org.evdevia.sketch.entities.voc.IEnumTagName;
import org.evdevia.sketch.scientific.base.AbstrTableCell;
import org.evdevia.sketch.scientific.visitors.ScientificShapeVisitor;
import org.evdevia.sketch.scientific.voc.ScientificTagName;

/**
 * A table cell whose rich text is loaded from the URL it holds as content; display rules restyle
 * the cell by the result property the text stands for.
 */
public class RichtextUrlTableCell extends AbstrTableCell<String> {

	private static final long serialVersionUID = 4001706263939435592L;

	private List<AbstrDisplayRule> displayRules;

	public RichtextUrlTableCell() {
	}

	public RichtextUrlTableCell(String id) {
		super(id);
	}

	/**
	 * The rule list is copied, the rules themselves are shared.
	 */
	public RichtextUrlTableCell(RichtextUrlTableCell other) {
		super(other);
		if (other.displayRules != null)
			this.displayRules = new ArrayList<>(other.displayRules);
	}

	public List<AbstrDisplayRule> getDisplayRules() {
		return displayRules;
	}

	public void setDisplayRules(List<AbstrDisplayRule> displayRules) {
		this.displayRules = displayRules;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		RichtextUrlTableCell clone = new RichtextUrlTableCell(this);
		checkForEqualClone(clone);
		return clone;
	}

	@Override
	public IEnumTagName getTagName() {
		return ScientificTagName.URL_TEXTCELL;
	}

	@Override
	public void accept(ScientificShapeVisitor visitor) throws Exception {
		visitor.visit(this);
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), displayRules);
	}

	@Override
	public boolean equals(Object obj) {
		return super.equals(obj) && Objects.equals(displayRules, ((RichtextUrlTableCell) obj).displayRules);
	}
}
