/*
 * A SessionBase for one fetcher and service id; baseUrl starts empty.
 */
package com.belnefen.rsvideoplayer.extractor;

public class ServiceSession extends SessionBase {

	private String baseUrl = "";

	public ServiceSession(Fetcher fetcher, int serviceId) {
		super(fetcher, serviceId);
	}

}
