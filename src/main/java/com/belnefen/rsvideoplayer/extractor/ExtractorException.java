/*
 * Checked exception for extractor failures, with a message and an optional cause.
 */
package com.belnefen.rsvideoplayer.extractor;

public class ExtractorException extends Exception {
	public ExtractorException(String errorMsg) {
		super(errorMsg);
	}

	public ExtractorException(String errorMsg, Throwable err) {
		super(errorMsg, err);
	}
}
