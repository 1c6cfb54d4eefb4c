package org.evdevia.sketch.gwt.entities.canvas.visitors.support;

import com.google.gwt.core.client.JsArray;

import java.util.ArrayList;
import java.util.List;

import org.evdevia.sketch.gwt.entities.canvas.context.IDashCanvasContext;
import org.evdevia.sketch.gwt.entities.canvas.helpers.BoundingBox;
import org.evdevia.sketch.gwt.entities.canvas.helpers.TextMetric;
import org.evdevia.sketch.gwt.richtext.base.JsAbstrTextEntity;
import org.evdevia.sketch.gwt.richtext.entities.JsBoldText;
import org.evdevia.sketch.gwt.richtext.entities.JsItalicText;
import org.evdevia.sketch.gwt.richtext.entities.JsParagraph;
import org.evdevia.sketch.gwt.richtext.entities.JsSimpleText;
import org.evdevia.sketch.gwt.richtext.entities.JsSpannedText;
import org.evdevia.sketch.gwt.richtext.entities.JsSuperScriptText;
import org.evdevia.sketch.gwt.richtext.entities.JsTextBody;
import org.evdevia.sketch.gwt.richtext.entities.JsTextStyle;
import org.evdevia.sketch.gwt.richtext.visitors.JsTextVisitor;

/**
 * Lays out and draws a rich text, fed in with text.accept(helper), at the origin of a context
 * whose y axis points down. The block is placed as the server's PDF renderer places it: the first
 * line drops by its cap height, each further line by line skip times its largest font size; each
 * paragraph is aligned within the widest line, and the block around the origin by align and
 * valign.
 */
public class TextDrawVisitorHelper implements JsTextVisitor {
	private static final double CAP_HEIGHT = 0.7;

	private static final double ASCENT = 0.8;

	private static final double DESCENT = 0.2;

	private static class Run {
		String text;

		String font;

		String color;

		double size;

		double width;

		double yOffset;
	}

	private static class Line {
		final String align;

		final List<Run> runs = new ArrayList<Run>();

		double width;

		double maxSize;

		Line(String align) {
			this.align = align;
		}

		void add(Run r) {
			runs.add(r);
			width += r.width;
			maxSize = Math.max(maxSize, r.size);
		}
	}

	private IDashCanvasContext ctx;

	private String color = "black";

	private double fontSize = 12.0;

	private double lineSkip = 1.0;

	private String family = "Helvetica, Arial, sans-serif";

	private boolean bold;

	private boolean italic;

	private String align = "left";

	private String valign = "top";

	private double lineBreakWidth;

	private final List<Line> lines = new ArrayList<Line>();

	// the style of the text being visited
	private double curSize = -1;

	private String curColor;

	private String curFamily;

	private boolean curBold;

	private boolean curItalic;

	private double curYOffset;

	private TextMetric metric;

	private double totalHeight;

	public void setCtx(IDashCanvasContext ctx) {
		this.ctx = ctx;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public void setFontSize(double fontSize) {
		this.fontSize = fontSize;
	}

	public void setLineSkip(double lineSkip) {
		this.lineSkip = lineSkip;
	}

	/**
	 * left, center or right.
	 */
	public void setAlign(String align) {
		this.align = align;
	}

	/**
	 * top, center or bottom.
	 */
	public void setValign(String valign) {
		this.valign = valign;
	}

	/**
	 * Lines wider than this break between words; 0 keeps them whole.
	 */
	public void setLineBreakWidth(double lineBreakWidth) {
		this.lineBreakWidth = lineBreakWidth;
	}

	public void setFont(String font) {
		setPSFont(font);
	}

	/**
	 * A PostScript font name as in {@link org.evdevia.sketch.gwt.entities.voc.CtxFonts}, e.g.
	 * "Times-BoldItalic": the browser draws with the nearest CSS font.
	 */
	public void setPSFont(String psFont) {
		if (psFont == null)
			return;
		bold = psFont.contains("Bold");
		italic = psFont.contains("Italic") || psFont.contains("Oblique");
		if (psFont.startsWith("Helvetica-Narrow"))
			family = "'Arial Narrow', sans-serif";
		else if (psFont.startsWith("Helvetica") || psFont.startsWith("Arial"))
			family = "Helvetica, Arial, sans-serif";
		else if (psFont.startsWith("Courier"))
			family = "'Courier New', Courier, monospace";
		else if (psFont.startsWith("Times"))
			family = "'Times New Roman', Times, serif";
		else if (psFont.startsWith("Verdana"))
			family = "Verdana, sans-serif";
		else
			family = psFont + ", sans-serif";
	}

	private Line curLine() {
		if (lines.isEmpty())
			lines.add(new Line(null));
		return lines.get(lines.size() - 1);
	}

	private void processContent(JsArray<JsAbstrTextEntity> content) {
		if (content == null)
			return;
		for (int i = 0; i < content.length(); ++i)
			content.get(i).accept(this);
	}

	@Override
	public void visitTextBody(JsTextBody textBody) {
		processContent(textBody.getContent());
	}

	@Override
	public void visitParagraph(JsParagraph paragraph) {
		final JsTextStyle style = paragraph.getStyle();
		if (!lines.isEmpty() || style != null && style.getTextAlign() != null)
			lines.add(new Line(style == null ? null : style.getTextAlign()));
		processStyled(paragraph.getStyle(), paragraph.getContent());
	}

	@Override
	public void visitSimpleText(JsSimpleText simpleText) {
		final String text = simpleText.getText();
		if (text == null)
			return;
		final String[] parts = text.split("\n", -1);
		for (int i = 0; i < parts.length; ++i) {
			if (i > 0)
				lines.add(new Line(curLine().align));
			final Run r = new Run();
			r.text = parts[i];
			r.size = curSize < 0 ? fontSize : curSize;
			r.color = curColor;
			r.yOffset = curYOffset;
			r.font = ((curItalic || italic) ? "italic " : "") + ((curBold || bold) ? "bold " : "") + r.size + "px "
					+ (curFamily == null ? family : curFamily);
			curLine().runs.add(r);
		}
	}

	@Override
	public void visitBoldText(JsBoldText boldText) {
		final boolean b = curBold;
		curBold = true;
		processContent(boldText.getContent());
		curBold = b;
	}

	@Override
	public void visitItalicText(JsItalicText italicText) {
		final boolean i = curItalic;
		curItalic = true;
		processContent(italicText.getContent());
		curItalic = i;
	}

	/**
	 * Raised by half the size around it, at 0.7 of that size, as the server draws it.
	 */
	@Override
	public void visitSuperScriptText(JsSuperScriptText superScriptText) {
		final double size = curSize;
		final double yOffset = curYOffset;
		final double base = curSize < 0 ? fontSize : curSize;
		curSize = 0.7 * base;
		curYOffset = yOffset + 0.5 * base;
		processContent(superScriptText.getContent());
		curSize = size;
		curYOffset = yOffset;
	}

	@Override
	public void visitSpannedText(JsSpannedText spannedText) {
		processStyled(spannedText.getStyle(), spannedText.getContent());
	}

	/**
	 * Applies font size ("em", "%", "px" or "pt"), family, weight, style and colour of a style to
	 * its content.
	 */
	private void processStyled(JsTextStyle style, JsArray<JsAbstrTextEntity> content) {
		final double size = curSize;
		final String col = curColor;
		final String fam = curFamily;
		final boolean b = curBold;
		final boolean i = curItalic;
		if (style != null) {
			final double base = curSize < 0 ? fontSize : curSize;
			final String fs = style.getFontSize();
			try {
				if (fs != null && fs.endsWith("em"))
					curSize = base * Double.parseDouble(fs.substring(0, fs.length() - 2));
				else if (fs != null && fs.endsWith("%"))
					curSize = base * Double.parseDouble(fs.substring(0, fs.length() - 1)) / 100.0;
				else if (fs != null && (fs.endsWith("px") || fs.endsWith("pt")))
					curSize = Double.parseDouble(fs.substring(0, fs.length() - 2));
			} catch (NumberFormatException e) {
				// an unreadable size keeps the size around it
			}
			if (style.getFontFamily() != null && !style.getFontFamily().isEmpty())
				curFamily = style.getFontFamily();
			if (style.getFontWeight() != null)
				curBold = style.getFontWeight().contains("bold");
			if (style.getFontStyle() != null)
				curItalic = style.getFontStyle().contains("italic") || style.getFontStyle().contains("oblique");
			final String c = getColor(style);
			if (c != null && !c.isEmpty())
				curColor = c;
		}
		processContent(content);
		curSize = size;
		curColor = col;
		curFamily = fam;
		curBold = b;
		curItalic = i;
	}

	private static native String getColor(JsTextStyle style) /*-{
		return style.color == undefined ? null : style.color;
	}-*/;

	/**
	 * Measures the runs, breaks lines wider than the line break width between words.
	 */
	private List<Line> layout() {
		final List<Line> ret = new ArrayList<Line>();
		for (Line l : lines) {
			Line nl = new Line(l.align);
			ret.add(nl);
			for (Run r : l.runs) {
				ctx.setFont(r.font);
				for (String word : splitWords(r.text)) {
					final Run w = new Run();
					w.text = word;
					w.font = r.font;
					w.color = r.color;
					w.size = r.size;
					w.yOffset = r.yOffset;
					w.width = ctx.getNativeContext().measureText(word).getWidth();
					if (lineBreakWidth > 0 && !nl.runs.isEmpty() && nl.width + w.width > lineBreakWidth) {
						nl = new Line(l.align);
						ret.add(nl);
					}
					nl.add(w);
				}
			}
			if (nl.maxSize == 0)
				nl.maxSize = fontSize;
		}
		return ret;
	}

	/**
	 * Words with their trailing blanks; the whole text when lines do not break.
	 */
	private List<String> splitWords(String text) {
		final List<String> ret = new ArrayList<String>();
		if (lineBreakWidth <= 0) {
			ret.add(text);
			return ret;
		}
		int start = 0;
		for (int i = 0; i < text.length(); ++i) {
			if (text.charAt(i) == ' ' && (i + 1 == text.length() || text.charAt(i + 1) != ' ')) {
				ret.add(text.substring(start, i + 1));
				start = i + 1;
			}
		}
		if (start < text.length())
			ret.add(text.substring(start));
		return ret;
	}

	/**
	 * Draws the text and records its metric: one box per line, in the text's frame with y up.
	 */
	public void drawMe() {
		final List<Line> laid = layout();
		double width = 0;
		double capHeight = 0;
		totalHeight = 0;
		for (int i = 0; i < laid.size(); ++i) {
			final Line l = laid.get(i);
			width = Math.max(width, l.width);
			if (i == 0)
				capHeight = CAP_HEIGHT * l.maxSize;
			else
				capHeight += lineSkip * l.maxSize;
			totalHeight += lineSkip * l.maxSize;
		}
		double startX = 0;
		if ("center".equals(align))
			startX = -width / 2;
		else if ("right".equals(align))
			startX = -width;
		double y = 0;
		if ("center".equals(valign))
			y = -capHeight / 2;
		else if ("bottom".equals(valign))
			y = -capHeight;
		metric = new TextMetric();
		ctx.save();
		ctx.setTextAlign("left");
		ctx.setTextBaseline("alphabetic");
		for (int i = 0; i < laid.size(); ++i) {
			final Line l = laid.get(i);
			y += i == 0 ? CAP_HEIGHT * l.maxSize : lineSkip * l.maxSize;
			final String a = l.align == null ? align : l.align;
			double x = startX;
			if ("right".equals(a))
				x += width - l.width;
			else if ("center".equals(a))
				x += (width - l.width) / 2;
			metric.getBoundingBoxes().add(new BoundingBox(x, -y - DESCENT * l.maxSize, x + l.width, -y + ASCENT * l.maxSize));
			for (Run r : l.runs) {
				ctx.setFont(r.font);
				ctx.setFillStyle(r.color == null ? color : r.color);
				ctx.getNativeContext().fillText(r.text, x, y - r.yOffset);
				x += r.width;
			}
		}
		ctx.restore();
	}

	public TextMetric getMetric() {
		return metric;
	}

	/**
	 * The height the drawn lines take up when texts are stacked: line skip times the largest font
	 * size of each line.
	 */
	public double getTotalHeight() {
		return totalHeight;
	}
}
