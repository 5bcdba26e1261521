/*
 * Runs a browser redirect flow against a remote provider for login and signing. autenticar and
 * firmar fetch a token and key pair over HTTP GET, keep the key in the HTTP session under the
 * token, and redirect the browser to the provider with an encoded return URL. When the browser
 * comes back with the tokenResult parameter, processResponseAuthentication asks the provider for
 * the Base64 result, decrypts it with AES through BouncyCastle using the key kept in the session,
 * and parses the plaintext as properties. The return step only works in the same session that
 * started the flow. Every provider call goes through execute, which applies proxy system
 * properties and preemptive basic credentials.
 */
package org.talvivan.cliente.tokenconnector;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.Security;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.talvivan.cliente.exception.CodigoError;
import org.talvivan.cliente.exception.InternalException;
import org.talvivan.cliente.util.BrowserConnector;
import org.talvivan.cliente.util.Constantes;
import org.talvivan.cliente.util.OptionalRequest;

public class TokenConnector extends BrowserConnector {

	/**
	 * Value of the op query parameter that asks the provider for a new token and key pair.
	 */
	private static final String OP_GET_TOKEN = "get";
	private String urlProvider;
	private Properties properties;
	private String urlAplicacion;
	/**
	 * Request parameter that carries the token on return; isResponseAuthentication checks for it
	 * and processResponseAuthentication reads it.
	 */
	public static String REQUEST_PARAM_RETURN = "tokenResult";

	public TokenConnector(String urlDefaultAuthenticationProvider, Properties properties) {
		this.urlProvider = urlDefaultAuthenticationProvider;
		this.properties = properties;
		// May be null, in which case generarUrlRetorno builds the return base from the incoming
		// request.
		this.urlAplicacion = properties.getProperty(Constantes.PARAM_URL_APLICACION);
	}

	@Override
	public Map<String, String> processResponseAuthentication(HttpServletRequest request,
			HttpServletResponse httpResponse) {
		String tokenId = request.getParameter(REQUEST_PARAM_RETURN);
		log.debug("tokenResult: " + request);
		// Example: ".../pip/#ID#" with session id "ABC" becomes ".../pip/ABC" and then
		// "...?clientId=ABC", the same clientId form autenticar builds.
		String urlId = urlProvider.replace("#ID#", request.getSession().getId());
		String url = urlId.replace("/pip/", "?clientId=");

		try {
			// The token travels with op=getResponse; execute turns its "|" characters into "_" in
			// the query.
			String resultBase64 = execute(url, "getResponse", tokenId);
			byte[] enc = Base64.decodeBase64(resultBase64.getBytes());

			// The key was stored under this token by autenticar or firmar, so only the session
			// that started the flow can decrypt.
			String tempPrivateKey = (String) request.getSession().getAttribute(tokenId);
			if (tempPrivateKey == null) {
				log.error("Invalid session. Shared Key is null");
			}

			byte[] key = tempPrivateKey.getBytes();
			// The part of the token before the first "|" names the key algorithm; for example,
			// token "AES|x9" gives "AES".
			String alg = tokenId.split("\\|")[0];
			// Registers BouncyCastle once per JVM, because the cipher below is requested from the
			// "BC" provider by name.
			if (Security.getProvider("BC") == null) {
				Security.addProvider(new BouncyCastleProvider());
			}
			final Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC");

			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, alg));

			byte[] decryptedData = cipher.doFinal(enc);
			// The plaintext is read as Java properties text, meaning key=value lines loaded from a
			// byte stream.
			Properties p = new Properties();
			p.load(new ByteArrayInputStream(decryptedData));
			final Map<String, String> map = new HashMap<>();
			// Copies the entries into a plain String map for callers.
			for (final Object name : p.keySet()) {
				map.put((String) name, p.getProperty((String) name));
			}

			return map;
		} catch (Exception e) {
			log.warn("Invalid response", e);
			return null;
		}
	}

	@Override
	public boolean isResponseAuthentication(final HttpServletRequest request) {
		return request.getParameter(REQUEST_PARAM_RETURN) != null;
	}

	@Override
	public void firmar(String urlId, Set<String> requestFirmaProperties, HttpServletRequest request,
			HttpServletResponse response, String uriRetorno, Set<OptionalRequest> optionalRequest)
			throws InternalException {
		// Example: ".../sign/42" becomes "...?signId=42", to which execute and the redirect append
		// further parameters with "&".
		String url = urlId.replace("/sign/", "?signId=");

		String tokenPrivateKey = execute(url, OP_GET_TOKEN, null);

		// The provider body is read as token and key joined by "-"; only the first two pieces are
		// used.
		String[] tokenAndKey = tokenPrivateKey.split("-");
		String token = tokenAndKey[0];
		String privateKey = tokenAndKey[1];

		// The token is the session attribute name, so processResponseAuthentication can look the
		// key up when the browser returns.
		request.getSession().setAttribute(token, privateKey);

		String urlRetorno = generarUrlRetorno(request, uriRetorno, urlAplicacion);
		// The return URL is encoded so its own query string survives inside the return_to
		// parameter.
		String redirectTo = url + "&token=" + token + "&op=sign&return_to=" + URLEncoder.encode(urlRetorno, StandardCharsets.UTF_8);
		log.info("Redirect browser to: " + redirectTo);
		try {
			response.sendRedirect(redirectTo);

		} catch (IOException e) {
			log.warn("Invalid redirect", e);
		}

	}

	@Override
	public void autenticar(String urlAutenticacionId, Set<String> requestAutenticationProperties,
			HttpServletRequest request, HttpServletResponse response, String uriRetorno,
			Set<OptionalRequest> optionalRequest, String mode) throws InternalException {

		// Builds the same clientId form that processResponseAuthentication derives, so both steps
		// address the same provider URL.
		String url = urlAutenticacionId.replace("/pip/", "?clientId=");

		String tokenPrivateKey = execute(url, OP_GET_TOKEN, null);

		String[] tokenAndKey = tokenPrivateKey.split("-");
		String token = tokenAndKey[0];
		String privateKey = tokenAndKey[1];

		request.getSession().setAttribute(token, privateKey);

		String urlRetorno = generarUrlRetorno(request, uriRetorno, urlAplicacion);
		try {

			// op=auth here and op=sign in firmar tell the provider which flow the token belongs
			// to.
			String redirectTo = url + "&token=" + token + "&op=auth&return_to=" + URLEncoder.encode(urlRetorno, "UTF-8");
			log.info("Redirect browser to: " + redirectTo);
			response.sendRedirect(redirectTo);
		} catch (IOException e) {
			log.warn("Invalid redirect", e);
		}

	}

	@Override
	public boolean isResponseCancel(HttpServletRequest request) {
		// Only the values authcanceled and signcanceled count as a cancel; a missing parameter or
		// any other value returns false.
		if (request.getParameter("cancel") != null && (request.getParameter("cancel")
				.equals("authcanceled")
				|| request.getParameter("cancel").equals("signcanceled"))) {
			return true;
		}
		return false;
	}

	/**
	 * Appends op, and the token when one is given, to a URL that already has a query, runs a GET,
	 * and returns the body on HTTP 200. Any other status, and any exception, ends in an
	 * InternalException. The one built for a non-200 status is caught by the catch below and
	 * wrapped again.
	 */
	private String execute(String url, String op, String token) throws InternalException {

		GetMethod get = null;

		final HttpClient cliente = new HttpClient();

		if (token != null) {
			get = new GetMethod(url + "&op=" + op + "&token=" + token.replace("|", "_"));
		} else {
			get = new GetMethod(url + "&op=" + op);
		}
		try {
			String servidorProxy = System.getProperty("http.proxyHost");
			if (servidorProxy != null) {
				// Port 80 is used when http.proxyPort is missing or not a number, because parseInt
				// throws NumberFormatException for both cases.
				int puertoProxy = 80;
				try {
					puertoProxy = Integer.parseInt(System.getProperty("http.proxyPort"));
				} catch (NumberFormatException ex) {

				}
				cliente.getHostConfiguration().setProxy(servidorProxy, puertoProxy);
				// Proxy credentials are set only when a proxy user is configured; the password may
				// be null.
				String proxyUser = System.getProperty("http.proxyUser");
				if (proxyUser != null) {
					Credentials proxyCreds = new UsernamePasswordCredentials(proxyUser,
							System.getProperty("http.proxyPassword"));
					cliente.getState().setProxyCredentials(AuthScope.ANY, proxyCreds);
				}
			}
			String user = properties.getProperty(Constantes.PARAM_TALVIVAN_CLIENT_APP_ID);
			String pass = properties.getProperty(Constantes.PARAM_TALVIVAN_CLIENT_APP_PASS);
			// Basic credentials are sent only when an application id is configured.
			if (user != null) {

				Credentials defaultcreds = new UsernamePasswordCredentials(user, pass);
				cliente.getState().setCredentials(AuthScope.ANY, defaultcreds);
				get.setDoAuthentication(true);
				// Preemptive mode sends the credentials on the first request instead of waiting
				// for a 401 challenge.
				cliente.getParams().setAuthenticationPreemptive(true);
			}
			log.info("REST to: " + get.getURI());
			cliente.executeMethod(get);

			if (get.getStatusCode() != HttpStatus.SC_OK) {
				String response = get.getResponseBodyAsString();
				// For HTML error pages, only the text of the first h1 element is kept in the
				// exception message.
				if (response.contains("<h1>")) {
					response = StringUtils.substringBetween(response, "<h1>", "</h1>");
				}
				throw new InternalException(CodigoError.ERROR_PROTOCOLO_AUTENTICACION,
						get.getStatusText() + " " + get.getStatusCode() + ":" + response);

			} else {

				return get.getResponseBodyAsString();

			}
		} catch (Exception e) {
			throw new InternalException(CodigoError.ERROR_PROTOCOLO_AUTENTICACION, "Communicaion " + op + " problem", e);

		} finally {
			// Runs on every path. get is never null here, since both branches above assign it
			// before the try.
			get.releaseConnection();
		}
	}

	private Log log = LogFactory.getLog(TokenConnector.class);

}
