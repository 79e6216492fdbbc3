package com.belnefen.rsvideoplayer.extractor;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Base for service-specific extractors. Each instance builds its own ServiceSession from the
 * fetcher and service id.
 */
public abstract class Extractor {

	
	private ServiceSession session;
	
	public Extractor(Fetcher fetcher, int serviceId) {
		
		session = new ServiceSession(fetcher, serviceId);
		
	}
	
	/**
	 * Turns query, in language, into a list of strings, using downloader for any further downloads.
	 */
	public abstract ArrayList<String> extract(String query, String language, Downloader downloader) throws ParsingException, IOException;


	
}
