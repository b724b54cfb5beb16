/*
 * Runs one remote service call. execute checks connectivity and filters the caller's params down
 * to the names the subclass accepts. It sends them as a form-encoded POST or a query-string GET
 * and hands a 200 response body to the injected Parser. The filtered names and values live in two
 * parallel instance lists that execute rebuilds on every call and doPost or doGet then read, so
 * those two only see what the latest execute selected. Subclasses supply getAction and
 * getParamsNames and may override getMethod, getBaseURL and onPreExecute. Every failure, including
 * a parsed result whose status is not zero, reaches the caller as a ServiceException.
 */
package tpc.mobile.inspectores.services.core;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.AbstractVerifier;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import tpc.mobile.inspectores.utils.AppsUtils;
import tpc.mobile.inspectores.utils.Logger;

public abstract class ServiceAction<R extends Result> implements Action<R> {

	protected final Context context;
	/**
	 * Turns the body of a 200 response into R; the subclass constructor chooses it, and
	 * JsonAction, for example, passes a JacksonParser.
	 */
	private final Parser<R> parser;
	
	private static final String tag = "ServiceAction";
	
	/**
	 * Status the parsed result must carry; any other value makes execute throw with the result's
	 * own status and errors.
	 */
	private static final int SUCCESS = 0;
	/**
	 * Only this HTTP status reaches the parser; every other code, including other 2xx codes,
	 * becomes a service-unavailable error.
	 */
	private static final int STATUS_CODE_OK = 200;	
	/**
	 * Socket read timeout in milliseconds, 120000 ms being 120 s, applied to the plain client, the
	 * HTTPS params and each request.
	 */
	private static final int TIMEOUT = 120000;
	
	/**
	 * Parallel lists: the name at index i goes with the value at index i, and addParam adds to
	 * both or to neither.
	 */
	private ArrayList<String> paramNames;
	private ArrayList<Object> paramValues;
	
	public ServiceAction(Context context, Parser<R> parser) {
		this.context = context;
		this.parser = parser;
		this.paramNames = new ArrayList<String>();
		this.paramValues = new ArrayList<Object>();		
	}

	/**
	 * Drops a param whose name or value is null, so no half-filled pair is stored and doPost and
	 * doGet never call toString on a null value.
	 */
	private void addParam(Param param) {
		if (param.getName() == null || param.getValue() == null) {
			return;
		}
		paramNames.add(param.getName());
		paramValues.add(param.getValue());
	}
	
	@Override
	public final R execute(Param... params) throws ServiceException {
		List<Param> listParams = Arrays.asList(params);
		return execute(listParams);
	}

	@Override
	public R execute(List<Param> params) throws ServiceException {

		// The offline check comes first, so an offline device records no params and makes no
		// request.
		if (AppsUtils.isOffline(context)) {
			throw ServiceException.newOfflineException(context);
		} else {
			// onPreExecute sees the caller's full list, before filtering, and only when that list
			// is non-null and non-empty.
			if (params != null && !params.isEmpty()) {
				onPreExecute(params);
			}			
		}
		
		// Each run sends only its own params.
		paramNames.clear();
		paramValues.clear();
		// Only params whose name appears in getParamsNames are sent; if the subclass returns null,
		// or params is null, the request goes out with no params. Example: names {"id"} and params
		// id=5, page=2 send only id=5.
		String[] names = getParamsNames();
		if (names != null && params != null) {
			List<String> currentsNames = Arrays.asList(names);
			for (Param param : params) {
				if (currentsNames.contains(param.getName())) {
					addParam(param);
				}
			}
		}
		
		HttpResponse response;
		Logger.i("Se realiza el pedido http a " + getAction());
	
		String responseCode;			
		
		// Times the HTTP exchange alone; toSeconds truncates, so 1999 ms is logged as 1 second.
		long init = System.currentTimeMillis();		
		
		// "post" in any letter case picks POST; every other method string falls back to GET.
		if (getMethod().equalsIgnoreCase("post")) {
			response = doPost();
		} else {
			response = doGet();
		}
		
		// The status line is only logged here; the status code check itself happens in
		// parseResponse.
		responseCode = response.getStatusLine().toString();
		long end = System.currentTimeMillis();		
		
		Log.v(tag, "Http response code: " + responseCode);	
		Logger.i("Finaliza el pedido http a " + getAction());
		Logger.i("El http demoro " + TimeUnit.MILLISECONDS.toSeconds((end - init)) + " seconds");		
		
		Logger.i("Comienza el parseo de la respuesta del servicio " + getAction());
		
		// Parsing is timed separately from the request, reusing the same two variables.
		init = System.currentTimeMillis();
		R result = parseResponse(response);
		end = System.currentTimeMillis();        

		Logger.i("Finaliza el parseo del la respuesta del servicio " + getAction());
        Logger.i("Parseo demoro " +  TimeUnit.MILLISECONDS.toSeconds((end - init)) + " seconds");		
		
		Log.v(tag, result.toString());
		// A successful HTTP exchange can still fail here: a status other than SUCCESS becomes a
		// ServiceException carrying the service's own code and error text, and the result is not
		// returned.
		if (result.getStatus() != SUCCESS) {
			throw ServiceException.newServiceProblem(result.getStatus(), result.getErrors());
		}
		
		return result;
	}

	protected HttpResponse doPost() throws ServiceException {
		
		// Base URL plus action with no query string; for POST the params travel in the body.
		String url = getBaseURL() + getAction();
		
		Log.d(tag, "POST to " + url);
		HttpClient httpClient;
		// A URL that does not begin with "https" gets the plain client; an https URL gets the
		// client with the custom socket factory and the CN check.
		if (!url.startsWith("https")) {
			httpClient = createHttpClient();
		} else { 
			httpClient = createHttpsClient();
		}
		
		//codigo para usar proxy
		if(ServiceConfiguration.useProxy){
			// When the build enables the proxy, this client routes its requests through the
			// configured proxy host and port.
			HttpHost proxy = new HttpHost(ServiceConfiguration.PROXY_HOST, ServiceConfiguration.PROXY_PORT);
			httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}
		
        HttpPost httppost = new HttpPost(url);
                
        // The timeout is set on the request as well as on the client.
        httppost.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,  new Integer(TIMEOUT));
        // Tells the server the body is form-encoded, matching the entity built below.
        httppost.setHeader( "Content-type", "application/x-www-form-urlencoded" );
        
        //Add your data
        List<NameValuePair> p = new ArrayList<NameValuePair>();        
        // Rebuilds each pair by looking up the value at the name's index; values are sent as their
        // toString text.
        for (String paramName : paramNames) {
			int index = paramNames.indexOf(paramName);
			Object paramValue = paramValues.get(index);        	
	        p.add(new BasicNameValuePair(paramName, paramValue.toString()));
		}
        
        try {
            // Form-encodes the pairs as name=value joined by &, so id=5 and q="a b" become
            // id=5&q=a+b.
            httppost.setEntity(new UrlEncodedFormEntity(p));
		} catch (UnsupportedEncodingException e1) {
			throw ServiceException.newErrorResult(context, e1);
		}
        try {        	
        	HttpResponse response; 
	    	if(ServiceConfiguration.useProxy){ //codigo para usar proxy
	    		// With the proxy on, the request is sent to the configured domain on port 443 over
	    		// https as an explicit target host instead of the host in the URL.
	    		HttpHost target = new HttpHost(ServiceConfiguration.DOMAIN, 443, "https");
	    		response = httpClient.execute(target, httppost);
	    	}else{	    		
	    		response = httpClient.execute(httppost);
	    	}
        	
        	return response;
        } catch (ClientProtocolException e) {
			throw ServiceException.newErrorResult(context, e);
		} catch (IOException e) {
			throw ServiceException.newErrorResult(context, e);
		}	
	}
	
	protected HttpResponse doGet() throws ServiceException {
		
		String url = getBaseURL() + getAction();
		// Builds the query string: the first param gets ?, the rest get &, and only the value is
		// URI-encoded. Example: id=5 and q="a b" give base + action + ?id=5&q=a%20b.
		for (String paramName : paramNames) {
			int index = paramNames.indexOf(paramName);
			Object paramValue = paramValues.get(index);
			if (index == 0) {
				url += "?";
			} else {
				url += "&";
			}
			url += paramName + "=" + Uri.encode(paramValue.toString());
		}
		Log.d(tag, "GET to " + url);
		
		HttpClient httpClient;
		// Same scheme choice, proxy routing and per-request timeout as doPost.
		if (!url.startsWith("https")) {
			httpClient = createHttpClient();
		} else {
			httpClient = createHttpsClient();
		}
		
		//codigo para usar proxy
		if(ServiceConfiguration.useProxy){
			HttpHost proxy = new HttpHost(ServiceConfiguration.PROXY_HOST, ServiceConfiguration.PROXY_PORT);
			httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}
		
		HttpGet httpGet = new HttpGet(url);

		httpGet.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, new Integer(TIMEOUT));
		try {
			HttpResponse response;
	    	if(ServiceConfiguration.useProxy){ //codigo para usar proxy
	    		HttpHost target = new HttpHost(ServiceConfiguration.DOMAIN, 443, "https");
	    		response = httpClient.execute(target, httpGet);
	    	}else{
	    		response = httpClient.execute(httpGet);
	    	}
	    	return response;
		} catch (ClientProtocolException e) {
			// Unlike doPost, failures are logged here before being wrapped.
			Log.e(tag, e.getMessage(), e);
			throw ServiceException.newErrorResult(context, e);
		} catch (IOException e) {
			Log.e(tag, e.getMessage(), e);
			throw ServiceException.newErrorResult(context, e);
		}
	}

	/**
	 * Plain client with the shared timeout and UTF-8 content charset; it is static because it uses
	 * no instance state.
	 */
	protected static HttpClient createHttpClient() {
		HttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,  new Integer(TIMEOUT));
		httpclient.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, "UTF-8");
		
		return httpclient;
	}

	/**
	 * Builds a client whose https scheme on port 443 uses CustomSSLSocketFactory with a check on
	 * the certificate CN; http stays on port 80 with the plain socket factory.
	 */
	protected DefaultHttpClient createHttpsClient() {
		
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

		HttpParams params = new BasicHttpParams();
		// Allows up to 30 pooled connections in total and per route, shared through the
		// thread-safe manager below.
		params.setParameter( ConnManagerPNames.MAX_TOTAL_CONNECTIONS, 30);
		params.setParameter( ConnManagerPNames.MAX_CONNECTIONS_PER_ROUTE, new ConnPerRouteBean(30));
		// With expect-continue off, a POST body is sent without first waiting for a 100 reply.
		params.setParameter( CoreProtocolPNames.USE_EXPECT_CONTINUE, false );        
		
		params.setParameter( CoreConnectionPNames.SO_TIMEOUT, new Integer(TIMEOUT));                
		params.setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, "UTF-8");
		// Pins the protocol to HTTP/1.1 for every request of this client.
		HttpProtocolParams.setVersion( params, HttpVersion.HTTP_1_1 );
		
		CustomSSLSocketFactory customSSLSocketFactory = null; 
		try {
			customSSLSocketFactory = new CustomSSLSocketFactory();			
			// The verifier decides only from the CNs: it rejects a certificate with no CN and
			// otherwise requires the first CN to equal ServiceConfiguration.CERTIFICATE_CN.
			customSSLSocketFactory.setHostnameVerifier(new AbstractVerifier() {
				@Override
				public void verify(String host, String[] cns, String[] subjectAlts) throws SSLException {
					if (cns == null || cns.length == 0) {
						throw new SSLException("Hostname verify error: CNs empty");
					} else if (cns.length > 0 && !ServiceConfiguration.CERTIFICATE_CN.equals(cns[0])) {
						String msg = "Hostname verify error: CNs not valid, cn=["+cns[0]+"]";
						throw new SSLException(msg);
					}
					Log.v(tag, "SSL certificate all right");
				}
			});			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		schemeRegistry.register(new Scheme("https", customSSLSocketFactory, 443));		
		
		// The manager and the client share the same params, so the timeout, charset and pool
		// limits apply to every connection.
		ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager( params, schemeRegistry );
		DefaultHttpClient client = new DefaultHttpClient( cm, params );
		return client;
	}        
	
	/**
	 * Reads only a 200 response and passes its entity stream straight to the parser. Any other
	 * status throws newServiceUnaviable, and stream or I/O errors keep their cause. A
	 * ParseResultException becomes newParseResult without its cause.
	 */
	protected R parseResponse(HttpResponse response) throws ServiceException {
		
		R result = null;
		if (response.getStatusLine().getStatusCode() == STATUS_CODE_OK) {
			HttpEntity entity = response.getEntity();
			try {
				InputStream content = entity.getContent();
				result = parser.parse(content);
				
			} catch (IllegalStateException e) {
				throw ServiceException.newErrorResult(context, e);
			} catch (IOException e) {
				throw ServiceException.newErrorResult(context, e);
			} catch (ParseResultException e) {
				throw ServiceException.newParseResult(context);
			}
		} else {
			Log.i(tag, "HttpResponse " + response.getStatusLine().getStatusCode());
			throw ServiceException.newServiceUnaviable(context);
		}
		
		return result;
	}

	/**
	 * Path appended directly to getBaseURL to form the request URL for both POST and GET.
	 */
	protected abstract String getAction();
	/**
	 * Names of the params this action sends; other params in the caller's list are ignored.
	 */
	protected abstract String[] getParamsNames();
	
	protected String getUrlParams(List<Param> params) {
		return "";
	}
	
	protected boolean hasParamInAction() {
		return false;
	}

    public class CopyInputStream    {
        private InputStream _is;
        private ByteArrayOutputStream _copy = new ByteArrayOutputStream();
        public CopyInputStream(InputStream is)
        {
            _is=is;
            try {
				copy();
			} catch (IOException e) {
			}
        }
        private int copy() throws IOException
        {
            int read=0;
            int chunk=0;
            byte[] data=new byte[256];
            while(-1 != (chunk=_is.read(data)))
            {
                read+=chunk;
                _copy.write(data, 0, chunk);
            } 
            return read;
        }
        public InputStream getCopy()
        {
            return new ByteArrayInputStream(_copy.toByteArray());
        }
    }	
	
	/**
	 * POST by default; a subclass returns any other string to use GET.
	 */
	protected String getMethod() {
		return "post";
	}
	
	/**
	 * Overriding this changes the URL for both GET and POST.
	 */
	public String getBaseURL() {
		return ServiceConfiguration.WS_BASE_URL;
	}	

	/**
	 * Empty hook, called with the full caller list only when the device is online and the list is
	 * non-empty.
	 */
	protected void onPreExecute(List<Param> params) {
		
	}
    
    /**
     * Apache socket factory whose sockets come from a TLS context initialised with
     * Service509TrustManager, while the hostname verifier is kept on the superclass.
     */
    public class CustomSSLSocketFactory extends SSLSocketFactory {
        
        /**
         * Starts as the platform default factory and is replaced in the constructor; if building
         * the TLS context fails, the default stays in use.
         */
        private javax.net.ssl.SSLSocketFactory FACTORY = HttpsURLConnection.getDefaultSSLSocketFactory();

        public CustomSSLSocketFactory() throws KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException
        {
                // The superclass gets a null key store; the sockets themselves come from FACTORY.
                super((KeyStore)null);
                try {
                    SSLContext context = SSLContext.getInstance("TLS");
                    TrustManager tm = new Service509TrustManager(null);
                    TrustManager[] tma = { tm };
                    // No key managers are given, so this context presents no client certificate.
                    context.init(null, tma, new SecureRandom());
                    FACTORY = context.getSocketFactory();
                } catch (Exception e) {
                        e.printStackTrace();
                }
        }

        /**
         * Both createSocket variants delegate to FACTORY; the second layers TLS over a socket that
         * is already connected.
         */
        @Override
        public Socket createSocket() throws IOException
        {
                return FACTORY.createSocket();
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
                        throws IOException, UnknownHostException
        {
                return FACTORY.createSocket(socket, host, port, autoClose);
        }

        @Override
        public X509HostnameVerifier getHostnameVerifier() {
            return super.getHostnameVerifier();
        }

        @Override
        public boolean isSecure(Socket sock) throws IllegalArgumentException {
            return super.isSecure(sock);
        }

        @Override
        public void setHostnameVerifier(X509HostnameVerifier hostnameVerifier) {
            super.setHostnameVerifier(hostnameVerifier);
        }
        
    }
    
}
