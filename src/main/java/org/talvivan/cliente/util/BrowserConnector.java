/*
 * Base for connectors that send the browser to an external provider to authenticate or sign, and
 * that later recognize and read the provider's reply. Subclasses implement the redirect, response
 * and cancel checks. The base adds an autenticar overload and generarUrlRetorno, which builds the
 * absolute URL the provider should send the browser back to.
 */
package org.talvivan.cliente.util;

import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.talvivan.cliente.exception.InternalException;
import org.talvivan.cliente.openid.FixPublicUrl;

public abstract class BrowserConnector {

	/**
	 * Passes a null return URI, so generarUrlRetorno derives it from the current request, and a
	 * null mode.
	 */
	public final void autenticar(String urlId,
			Set<String> requestProperties, HttpServletRequest request,
			HttpServletResponse response, Set<OptionalRequest> optionalRequest)
			throws InternalException {
		autenticar(urlId, requestProperties, request, response, null, optionalRequest,null);
	}

	public abstract Map<String, String> processResponseAuthentication(
			HttpServletRequest request, HttpServletResponse httpResponse) throws InternalException;

	public abstract boolean isResponseAuthentication(HttpServletRequest request);
	
	public abstract void firmar(String urlId,
			Set<String> requestFirmaProperties, HttpServletRequest request,
			HttpServletResponse response, String uriRetorno,Set<OptionalRequest> optionalRequest) throws InternalException;

	public abstract void autenticar(String urlAutenticacionId,
			Set<String> requestAutenticationProperties,
			HttpServletRequest request, HttpServletResponse response,
			String uriRetorno, Set<OptionalRequest> optionalRequest,String mode) throws InternalException;

	public abstract boolean isResponseCancel(HttpServletRequest request);

	protected final String generarUrlRetorno(HttpServletRequest request,
			String uriRetorno, String urlAplicacion) {

		if(uriRetorno==null){
			// Takes the request path after the context path and adds back the query string, if
			// any; for example, "/app/page" with query a=1 gives "/page?a=1".
			uriRetorno = StringUtils.substringAfter(request.getRequestURI(),request.getContextPath());
			uriRetorno += request.getQueryString()==null?"":"?" + request.getQueryString();
			log.info("Build uriRetorno is null:" + uriRetorno);
		}
		String urlRetorno;
		if (urlAplicacion == null) {
			urlRetorno = StringUtils.substringBeforeLast(request.getRequestURL().toString(),request.getRequestURI()) + request.getContextPath() + uriRetorno;
			log.info("Build uriRetorno is null:" + uriRetorno);
		} else if (urlAplicacion.contains("*")) {
			// The text before the first "*" is kept, host and port from the request take the place
			// of the star, and any text after the star is dropped.
			urlRetorno = StringUtils.substringBefore(urlAplicacion, "*");
			String viaDeInternet = StringUtils.substringAfter(StringUtils
					.substringBeforeLast(
							request.getRequestURL().toString(),
							request.getRequestURI()), "://");
			urlRetorno += viaDeInternet + request.getContextPath() + uriRetorno;
			log.debug("procesando urlAplicacion " + urlAplicacion
					+ " > urlRetorno: " + urlRetorno);
		} else {
			// The context path is not added here, so the configured value has to contain it.
			urlRetorno = urlAplicacion + uriRetorno;
		}

		urlRetorno = FixPublicUrl.processAppUrl(request, urlRetorno,log);
		log.info("Url de retorno (modificada): " + urlRetorno);
		return urlRetorno;

	}
	
	private Log log = LogFactory.getLog(BrowserConnector.class);

	

}
