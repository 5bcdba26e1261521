/*
 * Stand-in for the Talvivan server, used to run the library here: it is not the Talvivan
 * signature platform. It keeps documents in memory, marks them "signed" by the alias it is
 * given (no real signature, time stamp, mail or QR image is made) and computes every answer
 * from what it was sent, so that RestClientRMI can be run against it. It also plays the Talvivan
 * sign-in provider of the browser flow (TokenConnector) plainly: a form in place of the real
 * authentication, and the result encrypted with the token's shared key.
 *
 * Start, after mvn compile: java -cp target/classes stubs/TalvivanServer.java [port] [appId] [appPass]
 * REST base URL: http://localhost:<port>/talvivan/rest; provider: http://localhost:<port>/talvivan
 */

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.talvivan.cliente.firma.TypeFile;

public class TalvivanServer {

	/** A document kept by the stand-in, or a group of ids (a batch, or what resumeLoopId grouped). */
	static class Doc {
		String id;
		String nombre;
		TypeFile tipo;
		String formato;
		byte[] datos;
		boolean firmado;
		String alias;
		boolean multiFirma;
		String filtro;
		List<String> ids = new ArrayList<>();
	}

	/** An answer: status, content type and body, and where a redirect goes. */
	static class Respuesta {
		int status;
		String tipo;
		String cuerpo;
		String ubicacion;

		Respuesta(int status, String tipo, String cuerpo) {
			this.status = status;
			this.tipo = tipo;
			this.cuerpo = cuerpo;
		}
	}

	/** A request that ends with an error status and an h1 that says why. */
	static class Fallo extends RuntimeException {
		int status;

		Fallo(int status, String mensaje) {
			super(mensaje);
			this.status = status;
		}
	}

	private final String appId;
	private final String appPass;
	private final Map<String, Doc> docs = new HashMap<>();
	/** Provider tokens: the shared key and, once the browser is back, the result. */
	private final Map<String, String> claves = new HashMap<>();
	private final Map<String, Properties> resultados = new HashMap<>();
	private final SecureRandom random = new SecureRandom();

	TalvivanServer(String appId, String appPass) {
		this.appId = appId;
		this.appPass = appPass;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
		TalvivanServer server = new TalvivanServer(args.length > 1 ? args[1] : "talvivanDemo",
				args.length > 2 ? args[2] : "talvivanDemoPass");
		try (ServerSocket socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
			System.out.println("Talvivan stand-in on http://localhost:" + port + "/talvivan/rest");
			while (true) {
				try (Socket conexion = socket.accept()) {
					server.atender(conexion);
				} catch (IOException e) {
					System.out.println("Connection problem: " + e.getMessage());
				}
			}
		}
	}

	void atender(Socket conexion) throws IOException {
		InputStream in = new BufferedInputStream(conexion.getInputStream());
		String[] linea = leerLinea(in).split(" ");
		Map<String, String> cabeceras = new HashMap<>();
		for (String h = leerLinea(in); !h.isEmpty(); h = leerLinea(in)) {
			int i = h.indexOf(':');
			cabeceras.put(h.substring(0, i).trim().toLowerCase(), h.substring(i + 1).trim());
		}
		byte[] cuerpo = in.readNBytes(Integer.parseInt(cabeceras.getOrDefault("content-length", "0")));
		String ruta = linea[1];
		String query = ruta.contains("?") ? ruta.substring(ruta.indexOf('?') + 1) : "";
		ruta = ruta.contains("?") ? ruta.substring(0, ruta.indexOf('?')) : ruta;

		Respuesta r;
		try {
			if (ruta.startsWith("/talvivan/rest/")) {
				comprobarCredenciales(cabeceras.get("authorization"));
				String tipo = cabeceras.getOrDefault("content-type", "");
				Charset charset = tipo.contains("charset=") ? Charset.forName(tipo.substring(tipo.indexOf("charset=") + 8))
						: StandardCharsets.ISO_8859_1;
				String metodo = ruta.substring("/talvivan/rest/".length());
				r = rest(metodo, formulario(new String(cuerpo, StandardCharsets.ISO_8859_1), charset));
			} else if (ruta.equals("/talvivan")) {
				r = proveedor(query, cabeceras.get("authorization"));
			} else {
				throw new Fallo(404, "Not found: " + ruta);
			}
		} catch (Fallo e) {
			r = new Respuesta(e.status, "text/html", "<html><body><h1>" + e.getMessage() + "</h1></body></html>");
		} catch (RuntimeException e) {
			r = new Respuesta(500, "text/html", "<html><body><h1>" + e + "</h1></body></html>");
		}
		enviar(conexion.getOutputStream(), r);
	}

	void comprobarCredenciales(String authorization) {
		String esperado = "Basic " + Base64.getEncoder().encodeToString((appId + ":" + appPass).getBytes(StandardCharsets.UTF_8));
		if (authorization == null) {
			throw new Fallo(401, "Credentials required");
		}
		if (!authorization.equals(esperado)) {
			throw new Fallo(401, "Invalid application credentials");
		}
	}

	/** The REST operations of FirmaClienteRMI, with the positional fields param1, param2... */
	Respuesta rest(String metodo, Map<String, String> p) {
		String p1 = p.get("param1"), p2 = p.get("param2"), p3 = p.get("param3");
		switch (metodo) {
		case "ping":
			return texto(p1);
		case "prepareFirma":
			return texto(guardar(p1, tipo(p2), null, bytes(p3), null).id);
		case "prepareFirmaWithTypeFileAndFormatSign":
		case "prepareFirmaWithTypeFileAndFormatSignAndNode":
			return texto(guardar(p1, tipo(p2), p3, bytes(p.get("param4")), null).id);
		case "prepareFirmaWithTypeFileAndFormatSignAndFilterCertificate":
			Doc filtrado = guardar(p1, tipo(p2), p3, bytes(p.get("param4")), null);
			filtrado.filtro = p.get("param5");
			return texto(filtrado.id);
		case "prepareFirmaPDFWithImageStamp":
		case "prepareFirmaPDFWithImageStampAtField":
			return texto(guardar(p1, TypeFile.PDF, null, bytes(p2), null).id);
		case "prepareSignWithPolicy":
			return texto(guardar(campo(p2, "nombre"), TypeFile.valueOf(campo(p2, "tipo")), campo(p1, "typeFormatSign"),
					bytes(p.get("docFile")), null).id);
		case "prepareAuthWithPolicy":
			return texto("");
		case "signByServerWithTypeFileAndFormatSign":
		case "signByServerWithTypeFileAndFormatSignAndNode":
			return texto(Base64.getEncoder().encodeToString(guardar(p1, tipo(p.get("param5")), p.get("param6"), bytes(p2), p3).datos));
		case "signByServerWithPolicy":
			return texto(guardar(campo(p2, "nombre"), TypeFile.valueOf(campo(p2, "tipo")), campo(p1, "typeFormatSign"),
					bytes(p.get("docFile")), p3).id);
		case "signByServerPDFWithImageStamp":
		case "signByServerPDFWithImageStampAtField":
			return texto(guardar(p1, TypeFile.PDF, null, bytes(p2), p3).id);
		case "iniciarFirmaEnLotes":
			return texto(guardar(null, null, p1, null, null).id);
		case "addDocumentoFirmaEnLote":
			Doc lote = buscar(p1);
			Doc anadido = guardar(p2, tipo(p3), lote.formato, bytes(p.get("param4")), null);
			lote.ids.add(anadido.id);
			return texto(anadido.id);
		case "signByServerEnLotes":
			StringBuilder resultado = new StringBuilder();
			for (String id : buscar(p1).ids) {
				Doc d = buscar(id);
				d.firmado = true;
				d.alias = p2;
				resultado.append(id).append(":signed;");
			}
			return texto(resultado.toString());
		case "getSignInfo":
			Doc info = buscar(p1);
			return json(firmaInfo(info, info.firmado, "Signature request " + p1, true));
		case "checkOrignalDocumentSigned":
		case "checkDocumentSigned":
			Doc porId = docs.get(p2);
			return json(porId == null ? desconocido("Unknown id " + p2)
					: firmaInfo(porId, Arrays.equals(porId.datos, bytes(p1)), "Checked against document " + p2, true));
		case "checkSignedDocumentValidityByFileType":
			Doc porBytes = porDatos(bytes(p1));
			return json(porBytes == null ? desconocido("Unknown document")
					: firmaInfo(porBytes, true, "Document found as " + porBytes.id, true));
		case "checkSignedHashDocumentValidity":
			Doc firmado = porDatos(bytes(p1));
			return json(firmado == null ? desconocido("Unknown document")
					: firmaInfo(firmado, sha256(firmado.datos).equals(p2), "Hash checked against " + firmado.id, true));
		case "checkSignedHashDocumentValidityById":
			Doc conHash = docs.get(p1);
			return json(conHash == null ? desconocido("Unknown id " + p1)
					: firmaInfo(conHash, sha256(conHash.datos).equals(p2), "Hash checked against " + p1, true));
		case "checkSignedDocumentValidity":
			Doc valido = porDatos(bytes(p1));
			return texto(String.valueOf(valido != null && valido.firmado));
		case "checkSignedDetachedDocumentValidity":
			Doc original = porDatos(bytes(p2));
			return texto(String.valueOf(original != null && original.firmado));
		case "getDocumentoCustodiado":
			return texto(Base64.getEncoder().encodeToString(buscar(p1).datos));
		case "getXMLDocument":
			return texto(new String(buscar(p1).datos, StandardCharsets.UTF_8));
		case "getOriginalDocument":
			Doc doc = buscar(p1);
			return json("{\"Documento\":{\"id\":" + q(doc.id) + ",\"nombre\":" + q(doc.nombre) + ",\"tipo\":"
					+ q(doc.tipo == null ? null : doc.tipo.name()) + ",\"datos\":[" + q(Base64.getEncoder().encodeToString(doc.datos)) + "]}}");
		case "getOriginalDocumentsIds":
			Doc agrupado = buscar(p1);
			List<String> ids = agrupado.ids.isEmpty() ? List.of(p1) : agrupado.ids;
			return json("{\"LinkedList\":[" + ids.stream().map(TalvivanServer::q).collect(Collectors.joining(",")) + "]}");
		case "resumeLoopId":
			Doc grupo = guardar(null, null, null, null, null);
			for (String id : p1.split(";")) {
				if (!id.isEmpty()) {
					grupo.ids.add(buscar(id).id);
				}
			}
			return texto(grupo.id);
		case "enabledMultiSign":
			buscar(p1).multiFirma = true;
			return texto(p1);
		case "disabledMultiSign":
			buscar(p1).multiFirma = false;
			return texto("");
		case "enabledFilterCertificate":
			buscar(p1).filtro = p2;
			return texto("");
		case "buildInfoQRBarCode":
			Doc qr = buscar(p1);
			String verificacion = "Talvivan verification code " + p1 + ": " + qr.nombre
					+ (qr.firmado ? ", signed by " + qr.alias : ", not signed");
			return texto(Base64.getEncoder().encodeToString(verificacion.getBytes(StandardCharsets.UTF_8)));
		case "sendSignMailByServer":
			System.out.println("Mail to " + p2 + " signed by " + p.get("param5") + ": " + p1 + "\n" + p3);
			return texto(String.valueOf(p2 != null && p2.contains("@")));
		case "xadesAResign":
			return texto(Base64.getEncoder().encodeToString(bytes(p1)));
		case "tsaRequest":
			return texto(sha256(bytes(p1)));
		case "checkCertificate":
			return json(certificado(bytes(p1)));
		default:
			throw new Fallo(404, "Unknown method " + metodo);
		}
	}

	/** The sign-in provider: op=get, auth, login (the form's submit), sign and getResponse. */
	Respuesta proveedor(String query, String authorization) {
		Map<String, String> p = formulario(query, StandardCharsets.UTF_8);
		String op = p.getOrDefault("op", ""), token = p.get("token");
		if (op.equals("get") || op.equals("getResponse")) {
			comprobarCredenciales(authorization);
		} else if (!claves.containsKey(token)) {
			throw new Fallo(404, "Unknown token " + token);
		}
		switch (op) {
		case "get":
			String nuevo = "AES|" + aleatorio(20), clave = aleatorio(16);
			claves.put(nuevo, clave);
			return texto(nuevo + "-" + clave);
		case "auth":
			return new Respuesta(200, "text/html", "<html><body><h1>Talvivan sign-in (stand-in)</h1>"
					+ "<form method=\"get\" action=\"/talvivan\"><input type=\"hidden\" name=\"op\" value=\"login\">"
					+ "<input type=\"hidden\" name=\"token\" value=\"" + html(token) + "\">"
					+ "<input type=\"hidden\" name=\"return_to\" value=\"" + html(p.get("return_to")) + "\">"
					+ "<p>numberUserId <input name=\"numberUserId\"></p><p>firstName <input name=\"firstName\"></p>"
					+ "<p>lastName <input name=\"lastName\"></p><p>email <input name=\"email\"></p>"
					+ "<p><input type=\"submit\" value=\"Sign in\"></p></form></body></html>");
		case "login":
			Properties usuario = new Properties();
			for (String campo : new String[] { "numberUserId", "firstName", "lastName", "email" }) {
				usuario.setProperty(campo, p.getOrDefault(campo, ""));
			}
			resultados.put(token, usuario);
			return volver(p.get("return_to"), token);
		case "sign":
			Doc doc = docs.get(p.get("signId"));
			if (doc != null) {
				doc.firmado = true;
			}
			Properties firma = new Properties();
			firma.setProperty("signId", p.getOrDefault("signId", ""));
			firma.setProperty("result", doc == null ? "unknown" : "signed");
			resultados.put(token, firma);
			return volver(p.get("return_to"), token);
		case "getResponse":
			String original = token.replace('_', '|');
			if (resultados.get(original) == null) {
				throw new Fallo(404, "No result for token " + token);
			}
			return texto(cifrar(resultados.get(original), claves.get(original)));
		default:
			throw new Fallo(400, "Unknown operation " + op);
		}
	}

	static Respuesta volver(String url, String token) {
		Respuesta r = new Respuesta(302, "text/plain", "");
		r.ubicacion = url + (url.contains("?") ? "&" : "?") + "tokenResult=" + URLEncoder.encode(token, StandardCharsets.UTF_8);
		return r;
	}

	static String cifrar(Properties resultado, String clave) {
		try {
			ByteArrayOutputStream texto = new ByteArrayOutputStream();
			resultado.store(texto, null);
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(clave.getBytes(StandardCharsets.ISO_8859_1), "AES"));
			return Base64.getEncoder().encodeToString(cipher.doFinal(texto.toByteArray()));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	String aleatorio(int longitud) {
		String letras = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < longitud; i++) {
			b.append(letras.charAt(random.nextInt(letras.length())));
		}
		return b.toString();
	}

	static String html(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}

	Doc guardar(String nombre, TypeFile tipo, String formato, byte[] datos, String alias) {
		Doc d = new Doc();
		d.id = UUID.randomUUID().toString();
		d.nombre = nombre;
		d.tipo = tipo;
		d.formato = formato;
		d.datos = datos;
		d.firmado = alias != null;
		d.alias = alias;
		docs.put(d.id, d);
		return d;
	}

	Doc buscar(String id) {
		Doc d = docs.get(id);
		if (d == null) {
			throw new Fallo(404, "Unknown id " + id);
		}
		return d;
	}

	/** A kept document with these bytes, a signed one where there is one. */
	Doc porDatos(byte[] datos) {
		Doc hallado = null;
		for (Doc d : docs.values()) {
			if (d.datos != null && Arrays.equals(d.datos, datos) && (hallado == null || d.firmado)) {
				hallado = d;
			}
		}
		return hallado;
	}

	/** A FirmaInfoTalvivan wrapped under "FirmaInfoTalvivan", or bare for another signer. */
	String firmaInfo(Doc d, boolean valido, String mensaje, boolean envuelto) {
		Map<String, String> propiedades = new LinkedHashMap<>();
		propiedades.put("nombre", d.nombre);
		propiedades.put("tipo", d.tipo == null ? null : d.tipo.getMimetype());
		propiedades.put("formato", d.formato);
		propiedades.put("multiSign", String.valueOf(d.multiFirma));
		propiedades.put("filterCertificate", d.filtro);
		String props = propiedades.entrySet().stream().filter(e -> e.getValue() != null)
				.map(e -> "[" + q(e.getKey()) + "," + q(e.getValue()) + "]").collect(Collectors.joining(","));
		String otros = d.ids.stream().map(this::buscar).map(otro -> firmaInfo(otro, otro.firmado, "Document " + otro.id, false))
				.collect(Collectors.joining(","));
		String info = "{\"signId\":" + q(d.id) + ",\"numberUserId\":" + q(d.alias) + ",\"signed\":" + d.firmado + ",\"valid\":"
				+ valido + ",\"message\":" + q(mensaje) + ",\"properties\":[" + props + "],\"otherSigners\":[" + otros + "]}";
		return envuelto ? "{\"FirmaInfoTalvivan\":" + info + "}" : info;
	}

	String desconocido(String mensaje) {
		return "{\"FirmaInfoTalvivan\":{\"signed\":false,\"valid\":false,\"message\":" + q(mensaje) + "}}";
	}

	/** A ValidationInfo for a Base64 PEM certificate. */
	String certificado(byte[] pem) {
		try {
			X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(pem));
			try {
				cert.checkValidity();
				return "{\"valid\":true,\"message\":" + q(cert.getSubjectX500Principal().getName()) + "}";
			} catch (Exception e) {
				return "{\"valid\":false,\"message\":" + q(e.getMessage() + ": " + cert.getSubjectX500Principal().getName()) + "}";
			}
		} catch (Exception e) {
			return "{\"valid\":false,\"message\":" + q("Unreadable certificate: " + e.getMessage()) + "}";
		}
	}

	static TypeFile tipo(String mime) {
		for (TypeFile t : TypeFile.values()) {
			if (t.getMimetype().equals(mime)) {
				return t;
			}
		}
		throw new Fallo(400, "Unknown file type " + mime);
	}

	static byte[] bytes(String base64) {
		return base64 == null ? null : Base64.getDecoder().decode(base64);
	}

	static String sha256(byte[] datos) {
		try {
			return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(datos));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The text value of a key in a flat JSON object, as org.json writes it. */
	static String campo(String json, String clave) {
		Matcher m = Pattern.compile("\"" + clave + "\":\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
		return m.find() ? m.group(1) : null;
	}

	static String q(String s) {
		if (s == null) {
			return "null";
		}
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				b.append('\\').append(c);
			} else if (c < 0x20) {
				b.append(String.format("\\u%04x", (int) c));
			} else {
				b.append(c);
			}
		}
		return b.append('"').toString();
	}

	static Respuesta texto(String cuerpo) {
		return new Respuesta(200, "text/plain", cuerpo);
	}

	static Respuesta json(String cuerpo) {
		return new Respuesta(200, "application/json", cuerpo);
	}

	static Map<String, String> formulario(String texto, Charset charset) {
		Map<String, String> campos = new HashMap<>();
		for (String par : texto.split("&")) {
			if (!par.isEmpty()) {
				int i = par.indexOf('=');
				campos.put(URLDecoder.decode(i < 0 ? par : par.substring(0, i), charset),
						i < 0 ? "" : URLDecoder.decode(par.substring(i + 1), charset));
			}
		}
		return campos;
	}

	static String leerLinea(InputStream in) throws IOException {
		ByteArrayOutputStream linea = new ByteArrayOutputStream();
		for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
			if (c != '\r') {
				linea.write(c);
			}
		}
		return linea.toString(StandardCharsets.ISO_8859_1);
	}

	static void enviar(OutputStream out, Respuesta r) throws IOException {
		byte[] cuerpo = r.cuerpo.getBytes(StandardCharsets.UTF_8);
		String cabecera = "HTTP/1.1 " + r.status + " " + (r.status == 200 ? "OK" : r.status == 302 ? "Found" : "Error") + "\r\nContent-Type: " + r.tipo
				+ "; charset=UTF-8\r\nContent-Length: " + cuerpo.length + (r.ubicacion == null ? "" : "\r\nLocation: " + r.ubicacion)
				+ "\r\nConnection: close\r\n\r\n";
		out.write(cabecera.getBytes(StandardCharsets.ISO_8859_1));
		out.write(cuerpo);
		out.flush();
	}
}
