/*
 * Chains several text preprocessors into one: each preprocessor in the list receives the previous
 * one's output, so the list order decides the final text.
 */
package org.evdevia.sketch.pdf.entities.helpers;

import java.util.List;

import org.evdevia.sketch.pdf.entities.ITextPreprocessor;

public class MultiTextPreprocessor implements ITextPreprocessor {
	private List<ITextPreprocessor> preprocessors;

	public MultiTextPreprocessor(List<ITextPreprocessor> preprocessors) {
		this.preprocessors = preprocessors;
	}

	@Override
	public String preprocess(String txt) {
		for (ITextPreprocessor tp : preprocessors)
			txt = tp.preprocess(txt);
		return txt;
	}

}
