package com.belnefen.rsvideoplayer.extractor;

/**
 * A simple fetcher interface
 */
public interface Fetcher {
    
    /**
     * Failures are reported as ParsingException, unlike Downloader, which uses IOException.
     */
    @SuppressWarnings("unused")
	String fetch(String url) throws ParsingException;
}
