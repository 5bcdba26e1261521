/*
 * Runs RestClientRMI against an in-process HTTP server on a free loopback port. The server records
 * each request's path, Authorization header and decoded form body, then answers with the status
 * and text the test has set. Each test sets answer or status and calls one or more client methods.
 * It then checks both what was posted (operation path, positional param fields, Base64 bytes, JSON
 * beans) and how the reply was read back.
 */
package org.talvivan.cliente.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.talvivan.client.vo.validation.ValidationInfo;
import org.talvivan.cliente.firma.Policy;
import org.talvivan.cliente.firma.TypeFile;
import org.talvivan.cliente.firma.TypeFormatSign;
import org.talvivan.cliente.vo.Documento;
import org.talvivan.cliente.vo.FirmaInfoTalvivan;
import org.talvivan.cliente.vo.Rectangle;
import org.talvivan.cliente.vo.UsuarioGenericoTalvivan;

import com.sun.net.httpserver.HttpServer;

/**
 * RestClientRMI against a small HTTP server that records each request and answers what the
 * test gives it.
 */
class RestClientRMITest {

	private HttpServer server;
	private RestClientRMI cliente;
	/**
	 * One entry per request, in the order the requests arrive; the three lists stay aligned by
	 * index, so forms.get(1) is a test's second call.
	 */
	private final List<String> paths = new ArrayList<>();
	private final List<Map<String, String>> forms = new ArrayList<>();
	private final List<String> authorizations = new ArrayList<>();
	/**
	 * The status and body of every reply until a test changes them; by default 200 with an empty
	 * body.
	 */
	private int status = 200;
	private String answer = "";

	@BeforeEach
	void start() throws Exception {
		// Port 0 lets the system pick a free port, which getAddress reads back when the client URL
		// is built.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			paths.add(exchange.getRequestURI().getPath());
			authorizations.add(exchange.getRequestHeaders().getFirst("Authorization"));
			Map<String, String> form = new HashMap<>();
			// The body is an urlencoded form: it is split into pairs on &, each pair is split on
			// its first = only, and the value is then percent-decoded.
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1).split("&")) {
				String[] kv = pair.split("=", 2);
				form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.ISO_8859_1));
			}
			forms.add(form);
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
			// The declared length must be the byte count of the UTF-8 body, not its character
			// count.
			exchange.sendResponseHeaders(status, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		Properties properties = new Properties();
		properties.setProperty("TALVIVAN_CLIENT_APP_ID", "app");
		properties.setProperty("TALVIVAN_CLIENT_APP_PASS", "secreto");
		// The client takes a base URL plus the application id and password properties; each
		// operation name is appended to this base.
		cliente = new RestClientRMI("http://localhost:" + server.getAddress().getPort() + "/talvivan/rest", properties);
	}

	@AfterEach
	void stop() {
		server.stop(0);
	}

	private static String base64(String texto) {
		return Base64.getEncoder().encodeToString(texto.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Each operation posts to base/operationName with its arguments as param1, param2 and so on. A
	 * TypeFile travels as its mime type, a TypeFormatSign as its name, bytes as Base64, and beans
	 * such as Rectangle or the user as JSON built from their getters. Basic credentials made from
	 * the id and password go with the first request, without waiting for a challenge.
	 */
	@Test
	void prepareOperationsSendPositionalFieldsWithPreemptiveBasicCredentials() throws Exception {
		answer = "id-1";
		assertEquals("id-1", cliente.prepareFirmaWithTypeFileAndFormatSign("contrato", TypeFile.PDF,
				TypeFormatSign.CADES_BES, "datos".getBytes()));
		assertEquals("/talvivan/rest/prepareFirmaWithTypeFileAndFormatSign", paths.get(0));
		Map<String, String> form = forms.get(0);
		assertEquals("contrato", form.get("param1"));
		assertEquals("application/pdf", form.get("param2"));
		assertEquals("CADES_BES", form.get("param3"));
		assertEquals(base64("datos"), form.get("param4"));
		assertEquals("Basic " + base64("app:secreto"), authorizations.get(0));

		cliente.prepareFirmaPDFWithImageStamp("sello.pdf", "pdf".getBytes(), new Rectangle(1, 2, 30, 40), "img".getBytes());
		JSONObject rectangle = new JSONObject(forms.get(1).get("param3"));
		assertEquals(30, rectangle.getInt("width"));
		assertEquals(2, rectangle.getInt("y"));

		UsuarioGenericoTalvivan usuario = new UsuarioGenericoTalvivan();
		usuario.setNumberUserId("12345678Z");
		cliente.enabledFilterCertificate("id-1", usuario);
		assertEquals("12345678Z", new JSONObject(forms.get(2).get("param2")).getString("numberUserId"));
	}

	@Test
	void prepareFirmaPostsItsOwnOperationWithTheFileType() throws Exception {
		cliente.prepareFirma("factura", TypeFile.XML, "<a/>".getBytes());
		assertEquals("/talvivan/rest/prepareFirma", paths.get(0));
		assertEquals("text/xml", forms.get(0).get("param2"));
		assertEquals(base64("<a/>"), forms.get(0).get("param3"));
	}

	/**
	 * The document's bytes leave in their own docFile field and are absent from its JSON in
	 * param2; the call also leaves the Documento without its bytes, as the last assertion shows.
	 */
	@Test
	void policyAndDocumentTravelAsJsonWithTheBytesInDocFile() throws Exception {
		Policy politica = new Policy();
		politica.setTypeFormatSign(TypeFormatSign.XADES_EPES_ENVELOPED);
		politica.addParameter("alias", "sello");
		Documento documento = new Documento("informe.xml", "<informe/>".getBytes(), TypeFile.XML, TypeFormatSign.XADES_EPES_ENVELOPED);

		cliente.signByServerWithPolicy(politica, documento, "alias", "clave");

		Map<String, String> form = forms.get(0);
		assertEquals(base64("<informe/>"), form.get("docFile"));
		JSONObject jsonPolitica = new JSONObject(form.get("param1"));
		assertEquals("XADES_EPES_ENVELOPED", jsonPolitica.getString("typeFormatSign"));
		assertEquals("sello", jsonPolitica.getJSONObject("parameters").getString("alias"));
		JSONObject jsonDocumento = new JSONObject(form.get("param2"));
		assertEquals("informe.xml", jsonDocumento.getString("nombre"));
		assertEquals("XML", jsonDocumento.getString("tipo"));
		assertFalse(jsonDocumento.has("datos"));
		assertEquals("alias", form.get("param3"));
		assertNull(documento.getDatos());
	}

	/**
	 * Sign info may arrive wrapped in a FirmaInfoTalvivan key or bare. properties is a list of
	 * key/value pairs read into a map, so the later of two equal keys wins: nombre ends as b.pdf.
	 * Nested signers are read the same way, with missing booleans false and missing strings empty.
	 * A bare reply without either list gets empty collections, not null.
	 */
	@Test
	void signInfoIsReadWrappedOrBareWithPropertiesAndOtherSigners() throws Exception {
		answer = "{\"FirmaInfoTalvivan\":{\"signId\":\"s1\",\"firstName\":\"Ana\",\"signed\":true,\"valid\":true,"
				+ "\"properties\":[[\"nombre\",\"a.pdf\"],[\"nombre\",\"b.pdf\"],[\"tipo\",\"pdf\"]],"
				+ "\"otherSigners\":[{\"signId\":\"s2\",\"lastName\":\"Ruiz\",\"valid\":true}]}}";
		FirmaInfoTalvivan info = cliente.getSignInfo("s1");
		assertEquals("s1", info.getSignId());
		assertEquals("Ana", info.getFirstName());
		assertTrue(info.isSigned() && info.isValid());
		assertEquals("b.pdf", info.getProperties().get("nombre"));
		assertEquals("pdf", info.getProperties().get("tipo"));
		assertEquals(1, info.getOtherSigners().size());
		FirmaInfoTalvivan otro = info.getOtherSigners().get(0);
		assertEquals("Ruiz", otro.getLastName());
		assertFalse(otro.isSigned());
		assertEquals("", otro.getEmail());

		answer = "{\"signId\":\"s3\",\"message\":\"desconocido\"}";
		FirmaInfoTalvivan bare = cliente.checkSignedHashDocumentValidityById("s3", "hash", TypeFormatSign.CADES_BES);
		assertEquals("desconocido", bare.getMessage());
		assertTrue(bare.getProperties().isEmpty() && bare.getOtherSigners().isEmpty());
		assertEquals("CADES_BES", forms.get(1).get("param3"));
	}

	/**
	 * A Documento reply names its type by enum constant, so tipo PDF maps to TypeFile.PDF, while a
	 * mime type such as application/pdf is rejected with a RemoteException. datos is an array
	 * whose first string is Base64. A LinkedList wrapper yields a list of strings, and
	 * getDocumentoCustodiado decodes a bare Base64 body.
	 */
	@Test
	void documentsIdsAndBase64BodiesAreReadBack() throws Exception {
		answer = "{\"Documento\":{\"id\":\"d1\",\"nombre\":\"a.pdf\",\"tipo\":\"PDF\",\"datos\":[\"" + base64("%PDF") + "\"]}}";
		Documento documento = cliente.getOriginalDocument("d1");
		assertEquals("d1", documento.getId());
		assertEquals("a.pdf", documento.getNombre());
		assertEquals(TypeFile.PDF, documento.getTipo());
		assertEquals("%PDF", new String(documento.getDatos()));

		answer = "{\"Documento\":{\"id\":\"d1\",\"tipo\":\"application/pdf\",\"datos\":[\"\"]}}";
		assertThrows(RemoteException.class, () -> cliente.getOriginalDocument("d1"));

		answer = "{\"LinkedList\":[\"a\",\"b\"]}";
		assertEquals(Arrays.asList("a", "b"), cliente.getOriginalDocumentsIds("g"));

		answer = base64("custodiado");
		assertEquals("custodiado", new String(cliente.getDocumentoCustodiado("d1")));
	}

	/**
	 * The ids are joined with a semicolon after each one, so two ids give a;b; with a trailing
	 * separator.
	 */
	@Test
	void resumeLoopIdSendsEveryIdFollowedBySemicolon() throws Exception {
		cliente.resumeLoopId(Arrays.asList("a", "b"));
		assertEquals("a;b;", forms.get(0).get("param1"));
	}

	/**
	 * A null argument is rejected before any request is made, so the server records no path.
	 */
	@Test
	void aNullArgumentFailsBeforeAnyRequest() {
		assertThrows(RemoteException.class, () -> cliente.getSignInfo(null));
		assertTrue(paths.isEmpty());
	}

	/**
	 * A non-2xx status becomes a RemoteException that names the method; its cause ends with the
	 * status and the text of the page's first h1, and the rest of the HTML is dropped.
	 */
	@Test
	void anErrorStatusReachesTheCallerWithTheTextOfItsH1() {
		status = 401;
		answer = "<html><body><h1>Invalid application credentials</h1><p>detail</p></body></html>";
		RemoteException e = assertThrows(RemoteException.class, () -> cliente.ping("hola"));
		assertTrue(e.getMessage().contains("Problem in rest method ping"));
		assertTrue(e.getCause().getMessage().endsWith("401:Invalid application credentials"), e.getCause().getMessage());
	}

	/**
	 * A reply that cannot be read as JSON fails with a message starting JSON parsing problem.,
	 * both for single objects and for lists.
	 */
	@Test
	void malformedJsonIsARemoteException() {
		answer = "<not json>";
		RemoteException e = assertThrows(RemoteException.class, () -> cliente.checkDocumentSigned("x".getBytes(), "d"));
		assertTrue(e.getMessage().startsWith("JSON parsing problem."));
		assertThrows(RemoteException.class, () -> cliente.getOriginalDocumentsIds("g"));
	}

	/**
	 * Unlike the other readers, an unreadable certificate reply gives null rather than an
	 * exception, while an error status still throws.
	 */
	@Test
	void certificateValidationIsReadOrNullWhenUnreadableAndAnErrorStatusIsARemoteException() throws Exception {
		answer = "{\"valid\":true,\"message\":\"CN=Ana\"}";
		ValidationInfo info = cliente.checkCertificate("pem".getBytes());
		assertTrue(info.isValid());
		assertEquals("CN=Ana", info.getMessage());

		answer = "valid";
		assertNull(cliente.checkCertificate("pem".getBytes()));

		status = 401;
		assertThrows(RemoteException.class, () -> cliente.checkCertificate("pem".getBytes()));
	}

	/**
	 * An upper-case TRUE reads true and yes reads false: the reply is compared with the word true,
	 * not checked for any affirmative word.
	 */
	@Test
	void onlyTrueRepliesReadAsTrue() throws Exception {
		answer = "TRUE";
		assertTrue(cliente.checkSignedDocumentValidity("x".getBytes()));
		answer = "yes";
		assertFalse(cliente.sendSignMailByServer("asunto", "a@b.es", "texto", "<p>texto</p>", "alias", "clave"));
	}
}
