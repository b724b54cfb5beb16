/*
 * Fixed endpoints and connection settings shared by the service layer. The base URLs are built
 * from DOMAIN over https. CERTIFICATE_CN is the value the HTTPS client compares with the server
 * certificate's first CN. ServiceAction reads the proxy fields only when useProxy is on.
 */
package tpc.mobile.inspectores.services.core;

import tpc.mobile.inspectores.BuildConfig;

public class ServiceConfiguration {

	public static final String DOMAIN = "apps.service.example";
    
	public static final String WS_BASE_URL = "https://" + DOMAIN + "/inspectores/";
	public static final String WS_URL = "https://" + DOMAIN + "/";
	public static final String WS_FILES_URL = "https://" + DOMAIN + "/android/";

	public static final String CERTIFICATE_CN = "cert.service.example";

	/**
	 * Taken from the build configuration, so each build variant decides whether requests go
	 * through the proxy.
	 */
	public static final boolean useProxy = BuildConfig.PROXY_ENABLED;
	public static final String PROXY_HOST = "203.0.113.2";
	public static final int PROXY_PORT = 3128;
	
	private static final String WS_HTTP = "http";	
	private static final String WS_HTTPS = "https";
		
}
