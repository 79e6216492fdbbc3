/*
 * Subclass of ExtractorException with the same message and cause constructors;
 * ParserUtils.RegexException extends it.
 */
package com.belnefen.rsvideoplayer.extractor;

public class ParsingException extends ExtractorException {
	public ParsingException(String errorMsg) {
		super(errorMsg);
	}

	public ParsingException(String errorMsg, Throwable err) {
		super(errorMsg, err);
	}
}
