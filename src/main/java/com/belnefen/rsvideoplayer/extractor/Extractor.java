package com.belnefen.rsvideoplayer.extractor;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Base for service-specific extractors. Each instance builds its own ServiceSession from the
 * fetcher and service id.
 */
public abstract class Extractor {

	
	private ServiceSession session;
	
	public Extractor(Fetcher downloader, int serviceId) {
		
		session = new ServiceSession(downloader, serviceId);
		
	}
	
	/**
	 * Turns content for idString into a list of strings, using _dl for any further downloads.
	 */
	public abstract ArrayList<String> extract(String idString, String content, Downloader _dl) throws ParsingException, IOException;


	
}
