/*
 * Contract for fetching a URL's content as a string, failing with IOException.
 */
package com.belnefen.rsvideoplayer.extractor;

import java.io.IOException;

public interface Downloader {
	String download(String siteUrl) throws IOException;
}
