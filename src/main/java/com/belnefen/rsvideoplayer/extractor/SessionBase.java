/*
 * Holds a fetcher and service id given at construction, with synchronized Vector lists for results
 * and errors.
 */
package com.belnefen.rsvideoplayer.extractor;

import java.util.List;
import java.util.Vector;

public class SessionBase {

	private List<Object> results = new Vector<Object>();
	private List<Exception> errors = new Vector<Exception>();

	private Fetcher fetcher = null;
	private int serviceId = -1;
	
	public SessionBase(Fetcher fetcher, int serviceId) {
		this.fetcher = fetcher;
		this.serviceId = serviceId;
	}
}
