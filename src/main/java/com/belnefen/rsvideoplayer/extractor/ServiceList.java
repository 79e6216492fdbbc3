/*
 * Static registry of the available streaming services, looked up by id or by name.
 */
package com.belnefen.rsvideoplayer.extractor;

public class ServiceList {
	private static final StreamingService[] SERVICES = new StreamingService[] { new com.belnefen.rsvideoplayer.extractor.services.youtube.YoutubeService(0) };
	private static final String TAG = ServiceList.class.toString();

	private ServiceList() {};
	
	public static StreamingService getService(int id) throws ExtractorException {
		for (StreamingService s : SERVICES) {
			if (s.getServiceId() == id)
				return s;
        }
		throw new ExtractorException("Service not known: " + Integer.toString(id));
	}

	public static int getServiceId(String serviceName) throws ExtractorException {
		for (int i = 0; i < SERVICES.length; i++) {
			if (SERVICES[i].getServiceInfo().name.equals(serviceName)) {
				// Returns the array index, not getServiceId(). The two agree only while each
				// service's id equals its position, as with YoutubeService(0) at index 0.
				return i;
			}
		}
		throw new ExtractorException("Error: Service " + serviceName + " not known.");
	}
}
