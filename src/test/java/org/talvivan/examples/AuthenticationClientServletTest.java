/*
 * Drives browser authentication end to end. AuthenticationClientServlet and TokenConnector talk to
 * an in-process HTTP server acting as the provider, which answers op=get with a token and key and
 * op=getResponse with an encrypted result. The request, response and session are Mockito mocks.
 * Each test sets the session state and the provider's answers, calls doService or a TokenConnector
 * method, and then checks the provider queries, the session attributes and the single redirect or
 * error sent.
 */
package org.talvivan.examples;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.talvivan.cliente.TalvivanClientFactory;
import org.talvivan.cliente.exception.CodigoError;
import org.talvivan.cliente.tokenconnector.TokenConnector;
import org.talvivan.cliente.vo.UsuarioGenericoTalvivan;

import com.sun.net.httpserver.HttpServer;

/**
 * The browser authentication through AuthenticationClientServlet and TokenConnector, with a
 * small HTTP server as the Talvivan provider (op=get and op=getResponse).
 */
class AuthenticationClientServletTest {

	/**
	 * The token contains |, which the connector rewrites to _ when it sends the token back in the
	 * getResponse query.
	 */
	private static final String TOKEN = "AES|t0k3n";
	/**
	 * Sixteen characters, so it serves as a 128-bit AES key both for cifrar and for the
	 * connector's decryption.
	 */
	private static final String KEY = "0123456789abcdef";

	private HttpServer provider;
	private String urlProvider;
	private final List<String> queries = new ArrayList<>();
	private final List<String> authorizations = new ArrayList<>();
	/**
	 * Status and body for each op, keyed by the op value of the query; an op left unset answers
	 * 200 with an empty body.
	 */
	private final Map<String, Integer> status = new HashMap<>();
	private final Map<String, String> answers = new HashMap<>();

	private AuthenticationClientServlet servlet;
	private HttpServletRequest request;
	private HttpServletResponse response;
	private HttpSession session;

	@BeforeEach
	void start() throws Exception {
		provider = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		provider.createContext("/talvivan", exchange -> {
			String query = exchange.getRequestURI().getRawQuery();
			queries.add(query);
			authorizations.add(exchange.getRequestHeaders().getFirst("Authorization"));
			// Takes the value of an op parameter that follows another parameter. A query without
			// &op= is left whole, becomes the key, and so falls back to the defaults.
			String op = query.replaceAll(".*&op=([^&]*).*", "$1");
			byte[] body = answers.getOrDefault(op, "").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status.getOrDefault(op, 200), body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		provider.start();
		urlProvider = "http://localhost:" + provider.getAddress().getPort() + "/talvivan/pip/#ID#";
		// The op=get answer is token-key, which the connector splits so it can store the key under
		// the token in the session.
		answers.put("get", TOKEN + "-" + KEY);

		ServletConfig config = mock(ServletConfig.class);
		when(config.getServletContext()).thenReturn(mock(ServletContext.class));
		servlet = new AuthenticationClientServlet();
		servlet.init(config);
		// The factory holds the client that the authentication flow reads; without URL_APLICACION,
		// return URLs come from the request URL.
		TalvivanClientFactory.init(properties(null));

		request = mock(HttpServletRequest.class);
		response = mock(HttpServletResponse.class);
		session = mock(HttpSession.class);
		when(request.getSession()).thenReturn(session);
		when(session.getId()).thenReturn("sesion1");
		when(request.getRequestURI()).thenReturn("/app/autenticar");
		when(request.getContextPath()).thenReturn("/app");
		// The request URL uses an internal host and port, and it becomes the return_to value when
		// nothing overrides it.
		when(request.getRequestURL()).thenReturn(new StringBuffer("http://interno:8080/app/autenticar"));
	}

	@AfterEach
	void stop() {
		provider.stop(0);
	}

	private Properties properties(String urlAplicacion) {
		Properties properties = new Properties();
		properties.setProperty("URL_DEFAULT_AUTHENTICATION_PROVIDER", urlProvider);
		properties.setProperty("TALVIVAN_CLIENT_APP_ID", "app");
		properties.setProperty("TALVIVAN_CLIENT_APP_PASS", "secreto");
		if (urlAplicacion != null) {
			properties.setProperty("URL_APLICACION", urlAplicacion);
		}
		return properties;
	}

	/**
	 * Encrypts in the form the provider's result is expected to arrive: the text as ISO-8859-1
	 * bytes, encrypted with the given key, then Base64.
	 */
	private static String cifrar(String texto, String clave) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(clave.getBytes(), "AES"));
		return Base64.getEncoder().encodeToString(cipher.doFinal(texto.getBytes(StandardCharsets.ISO_8859_1)));
	}

	/**
	 * verify with no mode requires exactly one sendRedirect on the shared response mock, so each
	 * test may redirect only once.
	 */
	private String redirect() throws Exception {
		ArgumentCaptor<String> url = ArgumentCaptor.forClass(String.class);
		verify(response).sendRedirect(url.capture());
		return url.getValue();
	}

	/**
	 * Sets up the return leg: a valid session, the token in the return parameter, the key stored
	 * under that token, and the encrypted text as the op=getResponse answer.
	 */
	private void returnsWithResult(String cifrado) {
		when(request.isRequestedSessionIdValid()).thenReturn(true);
		when(request.getParameter(TokenConnector.REQUEST_PARAM_RETURN)).thenReturn(TOKEN);
		when(session.getAttribute(TOKEN)).thenReturn(KEY);
		answers.put("getResponse", cifrado);
	}

	/**
	 * The error path stores the code and a message in the session, then redirects to the relative
	 * error page.
	 */
	private void assertErrorPage(CodigoError codigo) throws Exception {
		verify(session).setAttribute("codError", codigo);
		verify(session).setAttribute(eq("error"), any());
		assertEquals("autenticacion/error.jsf", redirect());
	}

	/**
	 * With no valid session and no return parameter, the servlet answers 401 itself and never
	 * redirects or contacts the provider.
	 */
	@Test
	void withoutSessionADiscoveryRequestGets401() throws Exception {
		servlet.doService(request, response);
		verify(response).sendError(HttpServletResponse.SC_UNAUTHORIZED);
		verify(response, never()).sendRedirect(any());
		assertTrue(queries.isEmpty());
	}

	/**
	 * The return parameter decides the path: without a valid session the result is a communication
	 * error, not the 401 of a first visit.
	 */
	@Test
	void withoutSessionAnAuthenticationResponseIsACommunicationError() throws Exception {
		when(request.getParameter(TokenConnector.REQUEST_PARAM_RETURN)).thenReturn(TOKEN);
		servlet.doService(request, response);
		assertErrorPage(CodigoError.ERROR_RETORNO_COMUNICACION);
	}

	/**
	 * Start leg: op=get with Basic credentials returns a token and key, and the key is kept in the
	 * session under the token. The browser is then sent to the provider with /pip/<id> rewritten
	 * as ?clientId=<id>, plus the token, op=auth and the URL-encoded request URL as return_to.
	 */
	@Test
	void aSessionStartsTheAuthenticationAtTheProvider() throws Exception {
		when(request.isRequestedSessionIdValid()).thenReturn(true);
		servlet.doService(request, response);

		assertEquals("clientId=sesion1&op=get", queries.get(0));
		assertEquals("Basic " + Base64.getEncoder().encodeToString("app:secreto".getBytes()), authorizations.get(0));
		verify(session).setAttribute(TOKEN, KEY);
		String base = urlProvider.replace("/pip/#ID#", "?clientId=sesion1");
		assertEquals(base + "&token=" + TOKEN + "&op=auth&return_to="
				+ URLEncoder.encode("http://interno:8080/app/autenticar", "UTF-8"), redirect());
	}

	@Test
	void theReturnedResultIsDecryptedIntoTheUserOfTheSession() throws Exception {
		returnsWithResult(cifrar("numberUserId=12345678Z\nfirstName=Jos\\u00e9\nemail=jose@ejemplo.es\n", KEY));
		servlet.doService(request, response);

		assertEquals("clientId=sesion1&op=getResponse&token=AES_t0k3n", queries.get(0));
		ArgumentCaptor<Object> usuario = ArgumentCaptor.forClass(Object.class);
		verify(session).setAttribute(eq("usuario"), usuario.capture());
		UsuarioGenericoTalvivan u = (UsuarioGenericoTalvivan) usuario.getValue();
		assertEquals("12345678Z", u.getNumberUserId());
		assertEquals("José", u.getFirstName());
		assertEquals("jose@ejemplo.es", u.getEmail());
		verify(request).changeSessionId();
		assertEquals("autenticacion/resultado.jsf", redirect());
	}

	/**
	 * A result that does not decrypt under the session's key is treated as a communication error.
	 */
	@Test
	void aResultEncryptedWithAnotherKeyEndsOnTheErrorPage() throws Exception {
		returnsWithResult(cifrar("numberUserId=1\n", "fedcba9876543210"));
		servlet.doService(request, response);
		assertErrorPage(CodigoError.ERROR_RETORNO_COMUNICACION);
	}

	/**
	 * An error status on op=get is a protocol error, and no token or key is stored.
	 */
	@Test
	void aProviderErrorStatusEndsOnTheErrorPage() throws Exception {
		when(request.isRequestedSessionIdValid()).thenReturn(true);
		status.put("get", 401);
		answers.put("get", "<html><h1>Invalid application credentials</h1></html>");
		servlet.doService(request, response);
		assertErrorPage(CodigoError.ERROR_PROTOCOLO_AUTENTICACION);
		verify(session, never()).setAttribute(eq(TOKEN), any());
	}

	/**
	 * Each row gives URL_APLICACION, X-Forwarded-Host, the expected return_to and the context
	 * path. A value with a * host replaces only the scheme. A full URL replaces the scheme, host
	 * and context path, so /app/autenticar becomes that base plus /autenticar. A forwarded host
	 * with an https proto replaces the scheme and host, and an empty context path is kept as it
	 * is.
	 */
	@Test
	void theReturnUrlFollowsUrlAplicacionAndTheForwardedHost() throws Exception {
		String url = urlProvider.replace("#ID#", "");
		String[][] cases = {
				{ null, null, "http://interno:8080/app/autenticar", "/app" },
				{ "https://*", null, "https://interno:8080/app/autenticar", "/app" },
				{ "https://publica.es/portal", null, "https://publica.es/portal/autenticar", "/app" },
				{ null, "publica.es", "https://publica.es/app/autenticar", "/app" },
				{ null, null, "http://interno:8080/autenticar", "" },
				{ "https://publica.es/portal", null, "https://publica.es/portal/autenticar", "" } };
		for (String[] c : cases) {
			when(request.getContextPath()).thenReturn(c[3]);
			when(request.getRequestURI()).thenReturn(c[3] + "/autenticar");
			when(request.getRequestURL()).thenReturn(new StringBuffer("http://interno:8080" + c[3] + "/autenticar"));
			// A fresh response mock for each row, so verify sees only that row's redirect.
			HttpServletResponse respuesta = mock(HttpServletResponse.class);
			when(request.getHeader("X-Forwarded-Host")).thenReturn(c[1]);
			when(request.getHeader("X-Forwarded-Proto")).thenReturn(c[1] == null ? null : "https");
			new TokenConnector(url, properties(c[0])).autenticar(url, null, request, respuesta, null);
			ArgumentCaptor<String> redirect = ArgumentCaptor.forClass(String.class);
			verify(respuesta).sendRedirect(redirect.capture());
			assertTrue(redirect.getValue().endsWith("&return_to=" + URLEncoder.encode(c[2], "UTF-8")), redirect.getValue());
		}
	}

	/**
	 * firmar rewrites /sign/<id> to ?signId=<id> and uses op=sign. It prefixes the relative return
	 * path with the request's scheme, host and context and URL-encodes the whole of it, so the
	 * path's own & stays inside return_to.
	 */
	@Test
	void firmarRedirectsToTheProviderToSignWithTheReturnUrlEncoded() throws Exception {
		String url = urlProvider.replace("/pip/#ID#", "/sign/firma7");
		new TokenConnector(url, properties(null)).firmar(url, null, request, response, "/firmado?ok=1&doc=2", null);

		assertEquals("signId=firma7&op=get", queries.get(0));
		verify(session).setAttribute(TOKEN, KEY);
		assertEquals(url.replace("/sign/", "?signId=") + "&token=" + TOKEN
				+ "&op=sign&return_to=" + URLEncoder.encode("http://interno:8080/app/firmado?ok=1&doc=2", "UTF-8"), redirect());
	}

	/**
	 * isResponseCancel is true for signcanceled in the cancel parameter, and false when cancel is
	 * missing or holds another value.
	 */
	@Test
	void onlyTheCancelValuesOfTheProviderAreACancel() {
		TokenConnector connector = new TokenConnector(urlProvider, properties(null));
		assertFalse(connector.isResponseCancel(request));
		when(request.getParameter("cancel")).thenReturn("signcanceled");
		assertTrue(connector.isResponseCancel(request));
		when(request.getParameter("cancel")).thenReturn("other");
		assertFalse(connector.isResponseCancel(request));
	}
}
