/*
 * Lays out a tree of rich-text entities as lines of styled text runs, then measures, bounds and
 * draws them through a PDF render context. Visiting the tree changes the current font, size,
 * vertical offset and decoration, then restores them, so they work like a style stack. Each plain
 * text node is measured and appended to the current line as one or more runs, wrapping at the line
 * break width. Paragraphs start new lines. Only after the whole tree has been visited should
 * heights, boxes or drawing be requested, because starting a line clears the cached heights.
 */
package org.evdevia.sketch.pdf.richtext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.evdevia.sketch.entities.geom.BoundingBox;
import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.palette.RGBAColor;
import org.evdevia.sketch.entities.service.IFontMetrics;
import org.evdevia.sketch.entities.style.Alignment;
import org.evdevia.sketch.entities.style.CssColorName;
import org.evdevia.sketch.entities.style.Font;
import org.evdevia.sketch.entities.style.LineCapStyle;
import org.evdevia.sketch.entities.style.LineDashStyle;
import org.evdevia.sketch.pdf.entities.AbstrEntitiesRenderer;
import org.evdevia.sketch.pdf.entities.IPdfRenderContext;
import org.evdevia.sketch.pdf.entities.ITextPreprocessor;
import org.evdevia.sketch.pdf.entities.helpers.ConstraintTextPreprocessor;
import org.evdevia.sketch.pdf.entities.helpers.WildcardTextPreprocessor;
import org.evdevia.sketch.richtext.base.AbstrTextEntity;
import org.evdevia.sketch.richtext.base.ITextEntity;
import org.evdevia.sketch.richtext.entities.BoldText;
import org.evdevia.sketch.richtext.entities.ItalicText;
import org.evdevia.sketch.richtext.entities.Paragraph;
import org.evdevia.sketch.richtext.entities.SimpleText;
import org.evdevia.sketch.richtext.entities.SpannedText;
import org.evdevia.sketch.richtext.entities.SubScriptText;
import org.evdevia.sketch.richtext.entities.SuperScriptText;
import org.evdevia.sketch.richtext.entities.TextBody;
import org.evdevia.sketch.richtext.visitors.EntityVisitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The visit methods fill lines and totalWidth. The public measuring and drawing methods only read
 * that layout, so one instance holds the layout of one text.
 */
public class RichtextPdfRenderer implements EntityVisitor {
	@SuppressWarnings("hiding")
	private static final Logger log = LoggerFactory.getLogger(RichtextPdfRenderer.class);
	
	
	/**
	 * One run of text drawn with a single font, size, colour, decoration and vertical offset.
	 * Width is its measured advance, and spacing is the gap placed before it.
	 */
	private static final class TextAtom {
		private Font font;
		private String color;
		private String textDecoration;
		private double fontSize;
		private double width;
		private double spacing;
		private double yoffset;
		private String text;
		public TextAtom() {
			super();
		}
		public Font getFont() {
			return font;
		}
		public void setFont(Font font) {
			this.font = font;
		}
		public String getColor() {
			return color;
		}
		public void setColor(String color) {
			this.color = color;
		}
		public double getFontSize() {
			return fontSize;
		}
		public void setFontSize(double height) {
			this.fontSize = height;
		}
		public double getWidth() {
			return width;
		}
		public void setWidth(double width) {
			this.width = width;
		}
		public String getText() {
			return text;
		}
		public void setText(String text) {
			this.text = text;
		}
		public double getSpacing() {
			return spacing;
		}
		public void setSpacing(double spacing) {
			this.spacing = spacing;
		}
		public double getYoffset() {
			return yoffset;
		}
		public void setYoffset(double yoffset) {
			this.yoffset = yoffset;
		}
		public String getTextDecoration() {
			return textDecoration;
		}
		public void setTextDecoration(String textDecoration) {
			this.textDecoration = textDecoration;
		}
	}
	
	/**
	 * One laid-out line. Height is the largest cap height on it and matters only for the first
	 * line; maxFontSize sets the advance for every later line; width sums the run widths and
	 * spacings.
	 */
	private class TextParagraph {
		private double maxFontSize;
		private double height = 0;
		private double width = 0;
		private String align;
		private List<TextAtom> atoms;
		
		public TextParagraph() {
			super();
		}
		public double getMaxFontSize() {
			return maxFontSize;
		}
		public void setMaxFontSize(double maxFontSize) {
			this.maxFontSize = maxFontSize;
		}
		public double getHeight() {
			return height;
		}
		public void setHeight(double height) {
			this.height = height;
		}
		public double getWidth() {
			return width;
		}
		public void setWidth(double width) {
			this.width = width;
		}
		public String getAlign() {
			return align;
		}
		public void setAlign(String align) {
			this.align = align;
		}
		/**
		 * Atoms are created on first access, so this getter never returns null.
		 */
		public List<TextAtom> getAtoms() {
			if (atoms == null)
				atoms = new ArrayList<TextAtom>();
			return atoms;
		}
	}
	
	/**
	 * Horizontal anchor, compared as a string: "center" and "right" are recognised, and any other
	 * value lays out as left.
	 */
	private String align = "left";
	/**
	 * Vertical anchor: "top" and "center" are recognised, and any other value is handled as
	 * bottom.
	 */
	private String valign = "top";
	/**
	 * Multiplier on a line's largest font size, giving the baseline distance to the line above.
	 */
	private double lineSkip = 1.;
	private Font font = Font.HELVETICA;
	private String color;
	private double fontSize = 12;
	private double yoffset = 0;
	private String textDecoration;
	private double totalWidth = 0;
	/**
	 * A value of -1 marks the height as not yet computed; newParagraph resets it and the getters
	 * recompute it lazily.
	 */
	private double totalHeight = -1;
	private double offsetHeight = -1;
	/**
	 * Zero or less disables wrapping in visit(SimpleText), so appendWord is only reached with a
	 * positive limit.
	 */
	private double lineBreakWidth;
	
	private List<TextParagraph> lines;
	private Map<String, Object> additionalWildcards = null;
	
	/**
	 * When set, text nodes pass through constraint and wildcard substitution before being
	 * measured.
	 */
	private AbstrEntitiesRenderer baseVisitor;
	private final IPdfRenderContext ctx;
	private ITextPreprocessor preprocessor;
	public RichtextPdfRenderer(IPdfRenderContext ctx) {
		super();
		this.ctx = ctx;
		this.preprocessor = null;
	}
	
	public RichtextPdfRenderer(IPdfRenderContext ctx, ITextPreprocessor pp) {
		super();
		this.ctx = ctx;
		this.preprocessor = pp;
	}
	
	public ITextPreprocessor getPreprocessor() {
		return preprocessor;
	}

	public void setBaseVisitor(AbstrEntitiesRenderer baseVisitor) {
		this.baseVisitor = baseVisitor;
	}
	
	public void setPreprocessor(ITextPreprocessor preprocessor) {
		this.preprocessor = preprocessor;
	}

	/**
	 * A null text still widens the line and raises its height and font size, but adds no atom. The
	 * height uses the font's cap height times the size; for example, a cap height of 0.7 at size
	 * 12 gives 8.4.
	 */
	private final void appendText(TextParagraph curLine, String txt, double w, double space) {
		curLine.setWidth(curLine.getWidth() + w + space);
		IFontMetrics fm = ctx.getFontMetrics(font);
		final double ah =  fm.getCapHeight() * fontSize;
		if (curLine.getHeight() < ah)
			curLine.setHeight(ah);
		if (curLine.getMaxFontSize() < fontSize)
			curLine.setMaxFontSize(fontSize);
		if (log.isDebugEnabled())
			log.debug("adding textatom: text=[" + txt + "]");
		if (txt != null) {
			TextAtom atom = new TextAtom();
			atom.setColor(color);
			atom.setTextDecoration(textDecoration);
			atom.setWidth(w);
			atom.setSpacing(space);
			atom.setYoffset(yoffset);
			atom.setFont(font);
			atom.setFontSize(fontSize);
			atom.setText(txt);
			curLine.getAtoms().add(atom);
		}
	}

	/**
	 * Returns the line that received the last piece, and callers must go on with it. For example,
	 * with a limit of 100, a line width of 40, a space of 5 and a word of 70, 115 exceeds the
	 * limit on a non-empty line, so a new line starts and the word goes there with no spacing.
	 */
	private final TextParagraph appendWord(TextParagraph curLine, String word, double space) throws IOException {
		double w = measureText(font, fontSize, word);
		if (curLine.getWidth() + space + w <= lineBreakWidth) {
			appendText(curLine, word, w, space);
		} else if (curLine.getWidth() == 0 && word.length() > 1) {
			// Can't fit word in a line. Need to split by letters :-/
			for (int i = 2; i <= word.length(); ++i) {
				w = measureText(font, fontSize, word.substring(0, i));
				if (space + w > lineBreakWidth) {
					appendText(curLine, word.substring(0, i - 1), measureText(font, fontSize, word.substring(0, i - 1)), space);
					// Proceed for the next break
					return appendWord(curLine, word.substring(i - 1), 0.);
				}
			}
		} else {
			curLine = newParagraph(curLine);
			// The word is still too wide on the fresh empty line, so recursing sends it into the
			// letter-splitting branch. A one-letter word is appended even when it overflows, which
			// ends the recursion.
			if (w > lineBreakWidth && word.length() > 1)
				return appendWord(curLine, word, 0.);
			appendText(curLine, word, w, 0.);
		}
		return curLine;
	}
	
	/**
	 * A wrapped line inherits the alignment of the line it continues, while a fresh paragraph
	 * takes the renderer's alignment. Cached heights are cleared because the set of lines changed.
	 */
	private TextParagraph newParagraph(TextParagraph oldLine) throws IOException {
		TextParagraph curLine = new TextParagraph();
		if (oldLine == null)
			curLine.setAlign(align);
		else
			curLine.setAlign(oldLine.getAlign());
		if (lines == null)
			lines = new ArrayList<TextParagraph>();
		// When more than one line exists and the last one is empty, it gets the measured width of
		// a space as its height and the current font size, so it still takes up vertical room.
		TextParagraph lastLine = lines.size() > 1 ? lines.get(lines.size() - 1) : null; 
		if (lastLine != null && (lastLine.getAtoms() == null || lastLine.getAtoms().size() == 0)) {
			double height = measureText(font, fontSize, " ");
			lastLine.setHeight(height);
			lastLine.setMaxFontSize(fontSize);
		}
		lines.add(curLine);
		totalHeight = -1;
		offsetHeight = -1;
		return curLine;
	}
	
	/**
	 * "px" sets an absolute size, "em" scales the current size (for example, "1.5em" at 12 gives
	 * 18), and a bare number is absolute. A size that fails to parse is logged and the old size
	 * stays.
	 */
	private void parseStyleToFont(final CssTextStyle style) {
		if (style.getFontSize() != null && style.getFontSize().length() > 0) {
			String fsize = style.getFontSize();
			try {
				if (fsize.endsWith("px"))
					fontSize = Double.valueOf(fsize.substring(0, fsize.length() - 2));
				else if (style.getFontSize().endsWith("em"))
					fontSize = Double.valueOf(fsize.substring(0, fsize.length() - 2)) * fontSize;
				else
					fontSize = Double.valueOf(fsize);
			} catch (Throwable e) {
				log.warn("Error parsing input fontSize [" + fsize + "]", e);
			}
		}
		Font f = font;
		String fmly = style.getFontFamily();
		// Family matching uses case-sensitive substring tests in this order, so "arial narrow"
		// picks Arial. A family that matches none of the names falls back to Helvetica.
		if (fmly != null && fmly.length() > 0) {
			if (fmly.contains("arial"))
				f = Font.ARIAL;
			else if (fmly.contains("courier")) {
				if (fmly.contains("new"))
					f = Font.COURIER_NEW;
				else
					f = Font.COURIER;
			} else if (fmly.contains("times")) {
				if (fmly.contains("new"))
					f = Font.TIMES_NEW_ROMAN;
				else
					f = Font.TIMES_ROMAN;
			} else if (fmly.contains("verdana"))
				f = Font.VERDANA;
			else if (fmly.contains("narrow"))
				f = Font.HELVETICA_NARROW;
			else if (fmly.contains("symbol"))
				f = Font.SYMBOL;
			else
				f = Font.HELVETICA;
		}
		// Style and weight are applied to the family chosen above, and "normal" removes italic or
		// bold inherited from the surrounding text.
		if (style.getFontStyle() != null && style.getFontStyle().length() > 0) {
			if (style.getFontStyle().equals("normal"))
				f = f.unitalic();
			else if (style.getFontStyle().contains("italic") || style.getFontStyle().contains("oblique"))
				f = f.italic();
		}
		if (style.getFontWeight() != null && style.getFontWeight().length() > 0) {
			if (style.getFontWeight().equals("normal"))
				f = f.unbold();
			else if (style.getFontWeight().contains("bold"))
				f = f.bold();
		}
		this.font = f;
		// Decoration is replaced only when the style names one, so an outer underline carries into
		// spans without their own decoration.
		if (style.getTextDecoration() != null)
			this.textDecoration = style.getTextDecoration();
	}
	
	/**
	 * Needs lines to be non-null. For two lines at size 12 with a cap height of 8.4 and a lineSkip
	 * of 1.2, totalHeight is 8.4 + 14.4 = 22.8 and offsetHeight is 14.4 + 14.4 = 28.8.
	 */
	private void calcTotalHeight() {
		if (log.isDebugEnabled())
			log.debug("calculating height: lineSkip=[" + lineSkip + "], lines.size()=[" + lines.size() + "]"); 
		double h = 0.;
		double oh = 0.;
		for (int i = 0; i < lines.size(); ++i) {
			TextParagraph paragraph = lines.get(i);
			double lh = lineSkip * paragraph.getMaxFontSize();
			if (i == 0) {
				h += paragraph.getHeight();
			} else {
				h += lh;
			}
			oh += lh;
		}
		totalHeight = h;
		offsetHeight = oh;
	}

	public BoundingBox getAlignmentBox(Point point) {
		return getAlignmentBox(point.getX(), point.getY());
	}

	/**
	 * Places the anchor point on the text's box. For example, with a totalWidth of 100, "center"
	 * and px = 50, the box spans x 0 to 100; "top" puts py at the upper edge, "center" puts it in
	 * the middle, and otherwise it is the lower edge.
	 */
	public BoundingBox getAlignmentBox(double px, double py) {
		double x = 0;
		double y = 0;
		if (totalHeight < 0)
			calcTotalHeight();
		if (align.equals("center"))
			x = totalWidth / 2.;
		else if (align.equals("right"))
			x = totalWidth;
		if (valign.equals("center"))
			y = totalHeight / 2.;
		else if (valign.equals("top"))
			y = totalHeight;
		return new BoundingBox(px - x, py - y, px - x + totalWidth, py - y + totalHeight);
	}

	public BoundingBox calcBoundingBox(Point point) {
		return calcBoundingBox(point.getX(), point.getY());
	}

	/**
	 * Walks the same baselines as drawMe, but grows the box by each run's glyph bounds scaled by
	 * its font size, so the result follows the ink rather than the layout box.
	 */
	public BoundingBox calcBoundingBox(double px, double py) {
		if (totalHeight < 0)
			calcTotalHeight();
		BoundingBox ret = new BoundingBox();
		
		double startX;
		if (align.equals("center"))
			startX = px - (totalWidth / 2.);
		else if (align.equals("right"))
			startX = px - totalWidth;
		else
			startX = px;
		
		// The walk starts at the upper edge implied by the vertical anchor and moves down line by
		// line.
		double y;
		if (valign.equals("center"))
			y = py + totalHeight / 2.;
		else if (valign.equals("top"))
			y = py;
		else
			y = py + totalHeight;
		
		for (int i = 0; i < lines.size(); ++i) {
			TextParagraph paragraph = lines.get(i);
			
			double x;
			if (paragraph.getAlign().equals("right"))
				x = startX + totalWidth - paragraph.getWidth();
			else if (paragraph.getAlign().equals("center"))
				x = startX + (totalWidth / 2.) - (paragraph.getWidth() / 2.);
			else
				x = startX;
			// The first baseline drops by the first line's cap height so capitals reach the top
			// edge; later baselines drop by lineSkip times that line's largest font size.
			if (i == 0)
				y -= paragraph.getHeight();
			else
				y -= paragraph.getMaxFontSize() * lineSkip;
			for (TextAtom atom : paragraph.getAtoms()) {
				x += atom.getSpacing();
				if (atom.getText() != null) {
					IFontMetrics fm = ctx.getFontMetrics(atom.getFont());
					BoundingBox bb = fm.getTextBoundingBox(atom.getText());
					bb.scale(atom.getFontSize());
					// The run's vertical offset shifts sub- and superscripts off the shared
					// baseline.
					ret.expandWithOffset(bb, x, y + atom.getYoffset());
					x += atom.getWidth();
				}
			}
		}
		
		return ret;
	}

	public void drawMe(Point point) throws IOException {
		drawMe(point.getX(), point.getY());
	}
	
	/**
	 * One underline or strike-through segment, kept in page coordinates because it is stroked
	 * after the text object ends.
	 */
	private static final class DecorationLine {
		public final double x1;
		public final double x2;
		public final double y;
		public final double lineWidth;
		public final String color;
		public DecorationLine(double x1, double x2, double y, double lineWidth, String color) {
			super();
			this.x1 = x1;
			this.x2 = x2;
			this.y = y;
			this.lineWidth = lineWidth;
			this.color = color;
		}
	}
	
	/**
	 * The text origin is set once at (px, py); every later position is relative to it. Decorations
	 * are collected and stroked only after endText, because PDF allows no path painting inside a
	 * text object.
	 */
	public void drawMe(double px, double py) throws IOException {
		if (totalHeight < 0)
			calcTotalHeight();
		// Unlike calcBoundingBox, the start offsets here are relative to the origin rather than
		// absolute page coordinates.
		double startX = 0, y = 0;
		if (align.equals("center"))
			startX = -totalWidth / 2.;
		else if (align.equals("right"))
			startX = -totalWidth;
		if (valign.equals("center"))
			y = totalHeight / 2.;
		else if (valign.equals("top"))
			y = 0;
		else
			y = totalHeight;
		
		RGBAColor baseColor;
		// Text with no colour set is filled black, and this colour is restored after each coloured
		// run.
		if (getColor() == null)
			baseColor = RGBAColor.fromCss(CssColorName.black.toString());
		else
			baseColor = RGBAColor.fromCss(getColor());
		ctx.setNonStrokingColor(baseColor);
		ctx.beginText();
		ctx.setTextPosition(px, py);
		double lastx = 0;
		double lasty = 0;
		if (log.isDebugEnabled())
			log.debug("tried to set context fillcolor to [" + color + "]");
		
		List<DecorationLine> decorations = null;
		
		for (int i = 0; i < lines.size(); ++i) {
			TextParagraph paragraph = lines.get(i);
			if (log.isDebugEnabled())
				log.debug("drawing paragraph");

			double x;
			if (paragraph.getAlign().equals("right"))
				x = startX + totalWidth - paragraph.getWidth();
			else if (paragraph.getAlign().equals("center"))
				x = startX + (totalWidth / 2.) - (paragraph.getWidth() / 2.);
			else
				x = startX;
			if (i == 0)
				y -= paragraph.getHeight();
			else
				y -= paragraph.getMaxFontSize() * lineSkip;
			
			for (TextAtom atom : paragraph.getAtoms()) {
				x += atom.getSpacing();
				if (atom.getText() != null) {
					if (atom.getColor() != null) {
						ctx.setNonStrokingColor(RGBAColor.fromCss(atom.getColor()));
						if (log.isDebugEnabled())
							log.debug("tried to set context fillcolor to atom color=[" + atom.getColor() + "]");
					}
					if (log.isDebugEnabled())
						log.debug("set context font to [{}] at size [{}]", atom.getFont(), atom.getFontSize());
					ctx.setFont(atom.getFont(), (float) atom.getFontSize());
					
					if (log.isDebugEnabled())
						log.debug(
							"drawing text: [" + atom.getText() +
							"], x=[" + x + "], y=[" + y +
							"], color=[" + atom.getColor() + "]");
					
					// moveTextPosition moves relative to the start of the previous run, so lastx
					// and lasty hold that start, including its vertical offset.
					ctx.moveTextPosition(x - lastx, y + atom.getYoffset() - lasty);
					lastx = x;
					lasty = y + atom.getYoffset();
					ctx.drawString(atom.getText());
					
					if (atom.getTextDecoration() != null) {
						if (atom.getTextDecoration().contains("underline")) {
							if (decorations == null)
								decorations = new ArrayList<DecorationLine>();
							// The underline sits 0.1 of the font size below the baseline and is
							// 0.05 thick; for size 20 that is 2 below, 1 wide. Adding px and py
							// turns origin-relative positions into page coordinates.
							decorations.add(new DecorationLine(px + x, px + x + atom.getWidth(), py + y - atom.getFontSize() * 0.1, atom.getFontSize() * 0.05, atom.getColor()));
						}
						if (atom.getTextDecoration().contains("line-through")) {
							if (decorations == null)
								decorations = new ArrayList<DecorationLine>();
							// The strike-through sits 0.3 of the font size above the baseline,
							// with the same thickness as an underline.
							decorations.add(new DecorationLine(px + x, px + x + atom.getWidth(), py + y + atom.getFontSize() * 0.3, atom.getFontSize() * 0.05, atom.getColor()));
						}
					}
					
					if (atom.getColor() != null)
						ctx.setNonStrokingColor(baseColor);
					
					x += atom.getWidth();
				}
			}
		}

		ctx.endText();
		
		if (decorations != null) {
			// A solid pattern with butt caps makes each segment end exactly at the run's edges.
			ctx.setDashPattern(LineDashStyle.SOLID, 0);
			ctx.setLineCap(LineCapStyle.BUTT);
			for (DecorationLine dl : decorations) {
				// Runs with no colour of their own are decorated in the base text colour.
				if (dl.color == null) {
					ctx.setStrokingColor(baseColor);
				} else {
					ctx.setStrokingColor(RGBAColor.fromCss(dl.color));
				}
				ctx.setLineWidth(dl.lineWidth);
				ctx.moveTo(dl.x1, dl.y);
				ctx.lineTo(dl.x2, dl.y);
				ctx.stroke();
			}
		}
	}

	/**
	 * Font metrics give the advance per unit of font size, so scaling by the size yields the width
	 * in drawing units.
	 */
	private double measureText(Font fstyle, double fontSize, String text) throws IOException {
		IFontMetrics fm = ctx.getFontMetrics(fstyle);
		return fm.getTextAdvance(text) * fontSize;
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getAlign() {
		return align;
	}
	
	/**
	 * Expects the alignment's text form to be "vertical-horizontal", split at the hyphen; null
	 * defaults to CENTER_CENTER.
	 */
	public void setAlignment(Alignment alignment) {
		if (alignment == null)
			alignment = Alignment.CENTER_CENTER;
		final String[] parts = alignment.toString().split("-");
		this.valign = parts[0];
		this.align = parts[1];
	}

	public void setAlign(String align) {
		this.align = align;
	}

	public String getValign() {
		return valign;
	}

	public void setValign(String valign) {
		this.valign = valign;
	}

	public double getLineSkip() {
		return lineSkip;
	}

	public void setLineSkip(double lineSkip) {
		this.lineSkip = lineSkip;
	}

	public double getTotalWidth() {
		return totalWidth;
	}

	public double getTotalHeight() {
		if (totalHeight < 0)
			calcTotalHeight();
		return totalHeight;
	}

	public double getOffsetHeight() {
		if (offsetHeight < 0)
			calcTotalHeight();
		return offsetHeight;
	}

	public List<TextParagraph> getLines() {
		return lines;
	}
	
	/**
	 * Returns false when nothing had width or only one line holds a single empty run. More than
	 * one line counts as drawable even if each line is empty.
	 */
	public boolean hasToDraw() {
		if (totalWidth == 0)
			return false;
		if (lines == null)
			return false;
		if (lines.isEmpty())
			return false;
		
		// check whether text entity is empty, otherwise rendering it is not performed
		if (lines.size() > 1)
			return true;
		
		final TextParagraph oneLiner = lines.get(0);
		if (oneLiner.getAtoms() == null)
			return false;
		if (oneLiner.getAtoms().isEmpty())
			return false;
		if (oneLiner.getAtoms().size() > 1)
			return true;
		
		String oneLineText = oneLiner.getAtoms().get(0).text;
		return oneLineText != null && !oneLineText.isEmpty();
	}

	public void setLines(List<TextParagraph> lines) {
		this.lines = lines;
	}

	public void setFontSize(double size) {
		this.fontSize = size;
	}
	
	public double getLineBreakWidth() {
		return lineBreakWidth;
	}
	
	public void setLineBreakWidth(double lineBreakWidth) {
		this.lineBreakWidth = lineBreakWidth;
	}
	
	public IPdfRenderContext getCtx() {
		return ctx;
	}
	
	public Map<String, Object> getAdditionalWildcards() {
		return additionalWildcards;
	}
	
	public void setAdditionalWildcards(Map<String, Object> additionalWildcards) {
		this.additionalWildcards = additionalWildcards;
	}
	
	/**
	 * Returns the last line, creating the first one with the renderer's alignment when there are
	 * none yet.
	 */
	private TextParagraph getCurLine() throws IOException {
		TextParagraph curLine;
		if (lines == null || lines.size() == 0)
			curLine = newParagraph(null);
		else
			curLine = lines.get(lines.size() - 1);
		return curLine;
	}
	
	/**
	 * Font, size and decoration are saved, then restored only when a style was applied, since only
	 * parseStyleToFont changes them here; colour and vertical offset are left alone.
	 */
	private void renderContent(AbstrTextEntity<? extends ITextEntity> entity, CssTextStyle style) throws Exception {
		Font tempFont = font;
		String tempDeco = textDecoration;
		double tempFontSize = fontSize;

		if (style != null)
			parseStyleToFont(style);

		renderContent(entity);
		
		if (style != null) {
			font = tempFont;
			fontSize = tempFontSize;
			textDecoration = tempDeco;
		}
	}
	
	private void renderContent(AbstrTextEntity<? extends ITextEntity> entity) throws Exception {
		List<? extends ITextEntity> content = entity.getContent();
		if (content != null)
			for (int i = 0; i < content.size(); ++i) {
				ITextEntity sub = content.get(i);
				sub.accept(this);
			}
		
		// After the children are laid out, the widest line seen so far sets totalWidth.
		final TextParagraph curLine = getCurLine();
		if (totalWidth < curLine.getWidth())
			totalWidth = curLine.getWidth();
	}

	@Override
	public void visit(TextBody textBody) throws Exception {
		renderContent(textBody);
	}
	
	/**
	 * Each paragraph starts a new line. Its CSS text-align overrides the alignment for that line
	 * and for the wrapped lines continuing it.
	 */
	@Override
	public void visit(Paragraph paragraph) throws Exception {

		CssTextStyle css;
        if (paragraph.getStyle() == null) {
        	css = null;
        } else {
       		css = new CssTextStyle(paragraph.getStyle());
        }
		
        TextParagraph line = newParagraph(null);

		if (css != null && css.getTextAlign() != null)
			line.setAlign(css.getTextAlign());

		renderContent(paragraph, css);
	}

	@Override
	public void visit(SimpleText simpleText) throws Exception {
		// The current line is fetched, and created if there is none, even when the text turns out
		// to be null.
		TextParagraph curLine = getCurLine();
		
		String txt = simpleText.getText();
		if (txt == null)
			return;
		
		// Constraint references are substituted before wildcards. Text left empty after
		// substitution adds no run, but only when a base visitor is present.
		if (baseVisitor != null) {
			if (baseVisitor.getConstraintRefs() != null) {
				ConstraintTextPreprocessor constraintTextPreprocessor = 
					new ConstraintTextPreprocessor(baseVisitor.getLocale());
				constraintTextPreprocessor.setConstraintRefs(
					baseVisitor.getConstraintRefs());
				txt = constraintTextPreprocessor.preprocess(txt);
			}

			WildcardTextPreprocessor wildcardPreprocessor = 
				new WildcardTextPreprocessor(baseVisitor, additionalWildcards);
			txt = wildcardPreprocessor.preprocess(txt);

			if (txt == null || txt.isEmpty())
				return;
		}
		
		double w = measureText(font, fontSize, txt);
		// Text that fits, or any text when wrapping is off, becomes a single run. Otherwise it is
		// split on each whitespace character and appended word by word, with the measured width of
		// a space between words.
		if (lineBreakWidth <= 0. || w <= lineBreakWidth) {
			appendText(curLine, txt, w, 0.);
		} else {
			String[] words = txt.split("\\s");
			double space = measureText(font, fontSize, " ");
			curLine = appendWord(curLine, words[0], 0.);
			for (int i = 1; i < words.length; ++i) {
				curLine = appendWord(curLine, words[i], space);
			}
		}

		if (curLine.getWidth() > totalWidth)
			totalWidth = curLine.getWidth();
	}

	/**
	 * Children inherit the bold variant of the current font, and the previous font returns
	 * afterwards even if it was already bold.
	 */
	@Override
	public void visit(BoldText boldText) throws Exception {
		Font f = font;
		font = f.bold();
		renderContent(boldText);
		font = f;
	}

	@Override
	public void visit(ItalicText italicText) throws Exception {
		Font f = font;
		font = f.italic();
		renderContent(italicText);
		font = f;
	}

	@Override
	public void visit(SpannedText spannedText) throws Exception {
        if (spannedText.getStyle() == null) {
        	renderContent(spannedText);
        } else {
       		CssTextStyle style = new CssTextStyle(spannedText.getStyle());
       		renderContent(spannedText, style);
        }
	}

	/**
	 * For example, at size 12 children use 8.4 and sit 4.2 below the current offset. Nesting
	 * compounds both changes, and the previous values are restored afterwards.
	 */
	@Override
	public void visit(SubScriptText subScriptText) throws Exception {
		double sz = fontSize;
		double yoff = yoffset;
		fontSize = sz * 0.7;
		yoffset = yoff - (sz * 0.35);
		renderContent(subScriptText);
		fontSize = sz;
		yoffset = yoff;
	}

	/**
	 * For example, at size 12 children use 8.4 and are raised by 6 above the current offset.
	 */
	@Override
	public void visit(SuperScriptText superScriptText) throws Exception {
		double sz = fontSize;
		double yoff = yoffset;
		fontSize = sz * 0.7;
		yoffset = yoff + (sz * 0.5);
		renderContent(superScriptText);
		fontSize = sz;
		yoffset = yoff;
	}
}
