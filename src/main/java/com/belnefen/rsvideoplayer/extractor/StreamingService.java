/*
 * Base for a streaming service: a fixed id set at construction, a ServiceInfo description, and a
 * factory for Extractors over a Downloader.
 */
package com.belnefen.rsvideoplayer.extractor;

public abstract class StreamingService {

    private int serviceId;


    public StreamingService(int serviceId ) {
        this.serviceId = serviceId;

    }

    public final int getServiceId() {
        return serviceId;
    }
    
    public abstract ServiceInfo getServiceInfo();
    
    public abstract Extractor createExtractor(Downloader downloader);

    
    public class ServiceInfo {
    	public String name = "";
    }
     
}
