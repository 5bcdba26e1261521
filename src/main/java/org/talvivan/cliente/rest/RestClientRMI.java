/*
 * Implements the signing client interface over HTTP: every operation becomes a POST to the base
 * URL plus "/" plus the operation name, with the arguments sent as form fields param1, param2 and
 * so on. The private execute method does all of the transport work. It sets a proxy from JVM
 * system properties, sends preemptive credentials taken from the properties, encodes each argument
 * by its type, rejects any status other than 200, and returns the reply body as text. The public
 * methods then return that text unchanged, read it as a boolean, Base64-decode it to bytes, or
 * parse it from JSON into FirmaInfoTalvivan, Documento, a list of ids or ValidationInfo. A new
 * HttpClient is built for each call, so calls share only the URL, the properties and the static
 * logger.
 */
package org.talvivan.cliente.rest;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.talvivan.client.vo.validation.ValidationInfo;
import org.talvivan.cliente.firma.Policy;
import org.talvivan.cliente.firma.TypeFile;
import org.talvivan.cliente.firma.TypeFormatSign;
import org.talvivan.cliente.firma.rmi.FirmaClienteRMI;
import org.talvivan.cliente.json.JSONArray;
import org.talvivan.cliente.json.JSONException;
import org.talvivan.cliente.json.JSONObject;
import org.talvivan.cliente.util.Constantes;
import org.talvivan.cliente.vo.Documento;
import org.talvivan.cliente.vo.FirmaInfoTalvivan;
import org.talvivan.cliente.vo.Rectangle;
import org.talvivan.cliente.vo.UsuarioGenericoTalvivan;

/**
 * Implementation of FirmaClienteRMI to rest calls.
 */
public class RestClientRMI implements FirmaClienteRMI {

    /**
     * Source of TALVIVAN_CLIENT_APP_ID and TALVIVAN_CLIENT_APP_PASS.
     */
    private Properties properties;

    /**
     * Base prefix for every request; execute appends "/" and the operation name, so a base of
     * "base" and the call ping gives "base/ping", and a trailing slash on the base doubles the
     * slash.
     */
    private String url;

    /**
     * Both values are read on each execute call; a null properties object fails inside execute's
     * try block and so reaches the caller as a RemoteException.
     */
    public RestClientRMI(String urlRMI, Properties properties) {
        url = urlRMI;
        this.properties = properties;
    }

    /**
     * {@inheritDoc}
     */
    public String addDocumentoFirmaEnLote(String idFirmaEnLote, String tituloFile, TypeFile tipoFichero, byte[] bytesToSign) throws RemoteException {
        // Sent as param1 to param4: the TypeFile goes as its MIME type and the bytes as Base64
        // text.
        return execute("addDocumentoFirmaEnLote", idFirmaEnLote, tituloFile, tipoFichero, bytesToSign);
    }

    public byte[] buildInfoQRBarCode(String codFirma) throws RemoteException {
        // The reply body is Base64 text, which is decoded back to raw bytes.
        return Base64.decodeBase64(execute("buildInfoQRBarCode", codFirma).getBytes());
    }

    public FirmaInfoTalvivan checkDocumentSigned(byte[] originalData, String nombreDocumento)  throws RemoteException {
        // The reply is parsed by firmaInfoTalvivanFromJson, including any other signers.
        String firmaInfoJson = execute("checkDocumentSigned", originalData, nombreDocumento);
        return firmaInfoTalvivanFromJson(firmaInfoJson, true);
    }

    /**
     * {@inheritDoc}
     */
    public FirmaInfoTalvivan checkOrignalDocumentSigned(byte[] originalData, String firma) throws RemoteException {
        String firmaInfoJson = execute("checkOrignalDocumentSigned", originalData, firma);
        return firmaInfoTalvivanFromJson(firmaInfoJson, true);
    }

    /**
     * {@inheritDoc}
     */
    public FirmaInfoTalvivan checkSignedDocumentValidityByFileType(byte[] documentData, TypeFormatSign typeFormatSign) throws RemoteException {
        String firmaInfoJson = execute("checkSignedDocumentValidityByFileType", documentData, typeFormatSign);
        // The TypeFormatSign is sent by its enum constant name, not by any MIME type.
        return firmaInfoTalvivanFromJson(firmaInfoJson, true);
    }

    public boolean checkSignedDocumentValidity(byte[] originalData) throws RemoteException {
        String result = execute("checkSignedDocumentValidity", originalData);
        // Boolean.parseBoolean gives true only for "true" in any letter case, so any other body,
        // such as "1" or "yes", reads as false.
        return Boolean.parseBoolean(result);
    }

    /**
     * {@inheritDoc}
     */
    public boolean checkSignedDetachedDocumentValidity(byte[] signedData, byte[] originalData) throws RemoteException {
        // The order matters here: signedData goes as param1 and originalData as param2.
        return Boolean.parseBoolean(execute("checkSignedDetachedDocumentValidity", signedData, originalData));
    }

    /**
     * {@inheritDoc}
     */
    public FirmaInfoTalvivan checkSignedHashDocumentValidity(byte[] signedDoc, String hashsha256, TypeFormatSign typeFormatSign)
        throws RemoteException {
        // The hash is sent as plain text in param2, unlike the byte arrays, which are
        // Base64-encoded.
        String infoJson = execute("checkSignedHashDocumentValidity", signedDoc, hashsha256, typeFormatSign);
        return firmaInfoTalvivanFromJson(infoJson, true);
    }

    @Override
    public FirmaInfoTalvivan checkSignedHashDocumentValidityById(String idFirma, String hashsha256, TypeFormatSign typeFormatSign)
        throws RemoteException {
        String infoJson = execute("checkSignedHashDocumentValidityById", idFirma, hashsha256, typeFormatSign);
        return firmaInfoTalvivanFromJson(infoJson, true);
    }

    /**
     * Absent text fields become empty strings through optString, and absent flags become false
     * through optBoolean. Each entry of "properties" is a two-element array [key, value], so
     * [["a","1"],["b","2"]] gives the map {a=1, b=2}, and a repeated key keeps its last value.
     */
    private FirmaInfoTalvivan firmaInfoTalvivanFromJson(String infoJson, boolean includeOtherSigners) throws RemoteException {
        try {
            JSONObject j = new JSONObject(infoJson);
            // Accepts the object either bare or wrapped under "FirmaInfoTalvivan". Nested signers
            // arrive bare.
            if(j.has("FirmaInfoTalvivan")){
                j = j.getJSONObject("FirmaInfoTalvivan");
            }
            FirmaInfoTalvivan info = new FirmaInfoTalvivan();
            info.setCaName(j.optString("caName"));
            info.setEmail(j.optString("email"));
            info.setFirstName(j.optString("firstName"));
            info.setLastName(j.optString("lastName"));
            info.setMessage(j.optString("message"));
            info.setNumberUserId(j.optString("numberUserId"));
            info.setSignId(j.optString("signId"));
            info.setSignTimeStamp(j.optString("signTimeStamp"));
            info.setTypeCertificate(j.optString("typeCertificate"));
            info.setTypeLegal(j.optString("typeLegal"));
            info.setSigned(j.optBoolean("signed"));
            info.setValid(j.optBoolean("valid"));

            Map<String, String> properties = new HashMap<String, String>();
            JSONArray jProperties = j.optJSONArray("properties");
            if(jProperties != null){
                for (int i = 0; i < jProperties.length(); i++) {
                    JSONArray jsonArray2 = jProperties.optJSONArray(i);
                    properties.put(jsonArray2.getString(0), jsonArray2.getString(1));
                }
            }
            info.setProperties(properties);

            List<FirmaInfoTalvivan> signers = new ArrayList<FirmaInfoTalvivan>();
            JSONArray jSigners = j.optJSONArray("otherSigners");
            if(jSigners != null){
                for (int i = 0; i < jSigners.length(); i++) {
                    JSONObject jSigner = jSigners.getJSONObject(i);
                    // Each nested signer is turned back into text and parsed by this same method,
                    // so signers nested inside signers are read too, as deep as the JSON goes.
                    signers.add(firmaInfoTalvivanFromJson(jSigner.toString(), false));
                }
            }
            info.setOtherSigners(signers);
            return info;
        } catch (JSONException e) {
            log.error(e.getMessage(), e);
            // Any JSON structure error reaches the caller as a RemoteException, with the original
            // exception kept as its cause.
            throw new RemoteException("JSON parsing problem.", e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void disabledMultiSign(String idFirma) throws RemoteException {
        // The reply body is discarded; only a non-200 status or a transport failure tells the
        // caller that the call failed.
        execute("disabledMultiSign", idFirma);
    }

    /**
     * {@inheritDoc}
     */
    public void enabledFilterCertificate(String idFirma, UsuarioGenericoTalvivan usuario) throws RemoteException {
        // The user object is turned into JSON text by the JSONObject constructor and sent as
        // param2.
        execute("enabledFilterCertificate", idFirma, usuario);
    }

    /**
     * {@inheritDoc}
     */
    public String enabledMultiSign(String codigoFirma) throws RemoteException {
        return execute("enabledMultiSign", codigoFirma);
    }


    public byte[] getDocumentoCustodiado(String codigo) throws RemoteException {
        // The stored document comes back as Base64 text and is decoded here.
        return Base64.decodeBase64(execute("getDocumentoCustodiado", codigo).getBytes());
    }

    /**
     * {@inheritDoc}
     */
    public byte[] tsaRequest(byte[] request) throws RemoteException {
        // The raw request goes out as Base64 in param1, and the Base64 reply is decoded back to
        // bytes.
        return Base64.decodeBase64(execute("tsaRequest", request).getBytes());
    }

    /**
     * {@inheritDoc}
     */
    public Documento getOriginalDocument(String idDocument) throws RemoteException {
        String msg = execute("getOriginalDocument", idDocument);
        try {
            // The reply must be an object wrapped under "Documento". Its "datos" is an array whose
            // first element holds the Base64 content. "tipo" is matched by TypeFile constant name,
            // even though execute sends a TypeFile as its MIME type.
            JSONObject json = (JSONObject) new JSONObject(msg).get("Documento");
            Documento d = new Documento();
            d.setNombre(json.optString("nombre"));
            d.setId(json.optString("id"));
            d.setDatos(Base64.decodeBase64(json.getJSONArray("datos").getString(0).getBytes()));
            String tipo = json.optString("tipo");
            d.setTipo(TypeFile.valueOf(tipo));
            return d;
        } catch (Exception e) {
            // Every failure is wrapped here, including a missing "Documento" key, a failed cast,
            // or a "tipo" that valueOf rejects with IllegalArgumentException.
            throw new RemoteException("Problem in rest method getOriginalDocument", e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public List<String> getOriginalDocumentsIds(String codFirma) throws RemoteException {
        try {
            String ret = execute("getOriginalDocumentsIds", codFirma);
            // The ids are read from the array under the "LinkedList" key, with each element taken
            // as text.
            JSONArray jsonArray = new JSONObject(ret).optJSONArray("LinkedList");
            List<String> ids = new ArrayList<String>();
            for (int i = 0; i < jsonArray.length(); i++) {
                ids.add(jsonArray.optString(i));
            }
            return ids;
        } catch (JSONException je) {
            throw new RemoteException("Problem in rest method getOriginalDocumentsIds", je);
        }
    }

    /**
     * {@inheritDoc}
     */
    public FirmaInfoTalvivan getSignInfo(String codeSign)
        throws RemoteException {
        String infoJson = execute("getSignInfo", codeSign);
        return firmaInfoTalvivanFromJson(infoJson, true);
    }

    /**
     * {@inheritDoc}
     */
    public String getXMLDocument(String codigo) throws RemoteException {
        // The reply body is returned unchanged, with no parsing.
        return execute("getXMLDocument", codigo);
    }

    /**
     * {@inheritDoc}
     */
    public String iniciarFirmaEnLotes(TypeFormatSign formatSign) throws RemoteException {
        return execute("iniciarFirmaEnLotes", formatSign);
    }

    public String ping(String string) throws RemoteException {
        return execute("ping", string);
    }

    public String prepareFirma(String titulo, TypeFile tipoFichero, byte[] bytesToSign) throws RemoteException {
        // The server reads the fields by position: param1 is the title, param2 the MIME type and
        // param3 the Base64 content.
        return execute("prepareFirma", titulo, tipoFichero, bytesToSign);
    }

    /**
     * {@inheritDoc}
     */
    public String prepareFirmaWithTypeFileAndFormatSign(String tituloDocumento, TypeFile tipoFichero,
                                                        TypeFormatSign formatofirma, byte[] datosToSign) throws RemoteException {

        return execute("prepareFirmaWithTypeFileAndFormatSign", tituloDocumento, tipoFichero, formatofirma, datosToSign);
    }

    /**
     * {@inheritDoc}
     */
    public String prepareFirmaWithTypeFileAndFormatSignAndNode(String tituloDocumento, TypeFile tipoFichero,
                                                               TypeFormatSign formatofirma, byte[] datosToSign, String node) throws RemoteException {
        return execute("prepareFirmaWithTypeFileAndFormatSignAndNode", tituloDocumento, tipoFichero,
            formatofirma, datosToSign, node);
    }

    /**
     * {@inheritDoc}
     */
    public String prepareFirmaWithTypeFileAndFormatSignAndFilterCertificate(String tituloDocumento, TypeFile tipoFichero,
                                                                            TypeFormatSign formatofirma, byte[] datosToSign, UsuarioGenericoTalvivan usuario) throws RemoteException {
        return execute("prepareFirmaWithTypeFileAndFormatSignAndFilterCertificate", tituloDocumento, tipoFichero,
            formatofirma, datosToSign, usuario);
    }

    /**
     * {@inheritDoc}
     */
    public String prepareFirmaPDFWithImageStamp(String nombreFile, byte[] pdf, Rectangle rectangle, byte[] imagen) throws RemoteException {
        return execute("prepareFirmaPDFWithImageStamp",  nombreFile, pdf, rectangle, imagen);
    }

    /**
     * {@inheritDoc}
     */
    public String prepareFirmaPDFWithImageStampAtField(String nombreFile, byte[] pdf, String campo, byte[] imagen)
        throws RemoteException {
        return execute("prepareFirmaPDFWithImageStampAtField",  nombreFile, pdf, campo, imagen);
    }


    /**
     * {@inheritDoc}
     */
    public String prepareSignWithPolicy(Policy politica, Documento documento) throws RemoteException {
        // Because the Documento branch of execute is used here, its content travels in a separate
        // "docFile" field and param2 holds the document's JSON without the data.
        return execute("prepareSignWithPolicy",  politica, documento);
    }

    /**
     * {@inheritDoc}
     */
    public void prepareAuthWithPolicy(Policy politica) throws RemoteException {
        execute("prepareAuthWithPolicy",  politica);
    }

    /**
     * {@inheritDoc}
     */
    public boolean sendSignMailByServer(String subject,String mailTo, String texto, String htmlTexto, String alias, String password) throws RemoteException {
        // All six values, the password included, are sent as plain form fields param1 to param6;
        // the result is true only when the body is "true" in any letter case.
        return Boolean.parseBoolean(execute("sendSignMailByServer",  subject, mailTo, texto, htmlTexto, alias, password));
    }

    /**
     * {@inheritDoc}
     */
    public String signByServerEnLotes(String idFirmaEnLote, String alias, String password) throws RemoteException {
        // Sends the batch id, alias and password as param1 to param3 and returns the reply body as
        // it comes.
        return execute("signByServerEnLotes", idFirmaEnLote, alias, password);
    }

    /**
     * {@inheritDoc}
     */
    public String signByServerWithTypeFileAndFormatSign(String tituloDocumento, byte[] datosToSign, String userId,
                                                        String password, TypeFile tipoFichero, TypeFormatSign formatofirma) throws RemoteException {
        return execute("signByServerWithTypeFileAndFormatSign", tituloDocumento, datosToSign, userId,
            password, tipoFichero, formatofirma);
    }

    /**
     * {@inheritDoc}
     */
    public String signByServerWithTypeFileAndFormatSignAndNode(String tituloDocumento, byte[] datosToSign, String userId,
                                                               String password, TypeFile tipoFichero, TypeFormatSign formatofirma, String nodeToSign) throws RemoteException {

        return execute("signByServerWithTypeFileAndFormatSignAndNode", tituloDocumento, datosToSign, userId,
            password, tipoFichero, formatofirma, nodeToSign);
    }

    /**
     * {@inheritDoc}
     */
    public String signByServerWithPolicy(Policy politica, Documento documento, String usuario, String password)
        throws RemoteException {
        // The document's content goes in "docFile"; the user and password follow as param3 and
        // param4.
        return execute("signByServerWithPolicy", politica, documento, usuario, password);
    }

    /**
     * {@inheritDoc}
     */
    public String signByServerPDFWithImageStamp(String nombreFile, byte[] pdf, String userId, String password, Rectangle rectangle, byte[] imagen)
        throws RemoteException {
        return execute("signByServerPDFWithImageStamp", nombreFile, pdf, userId, password, rectangle, imagen);
    }

    /**
     * {@inheritDoc}
     */
    public String signByServerPDFWithImageStampAtField(String nombreFile, byte[] pdf, String userId, String password, String campo, byte[] imagen)
        throws RemoteException {
        return execute("signByServerPDFWithImageStampAtField", nombreFile, pdf, userId, password, campo, imagen);
    }

    /**
     * Each call builds its own HttpClient and PostMethod, so no connection or state is shared
     * between calls. Every failure inside the try block, the status check included, is rethrown as
     * a RemoteException naming the operation.
     */
    private String execute(String uri, Object... parameters) throws RemoteException {
        HttpClient client = new HttpClient();
        PostMethod post = new PostMethod(url + "/" + uri);

        // ---- control de proxy -------
        String servidorProxy = System.getProperty("http.proxyHost");
        // A proxy is set only when the http.proxyHost system property is present.
        if (servidorProxy != null) {
            // If http.proxyPort is missing, Integer.parseInt(null) throws NumberFormatException,
            // so the port stays 80; "8080" gives 8080, and "abc" also falls back to 80.
            int puertoProxy = 80;
            try {
                puertoProxy = Integer.parseInt(System.getProperty("http.proxyPort"));
            } catch (NumberFormatException ex) {
                // keep the default port
            }
            client.getHostConfiguration().setProxy(servidorProxy, puertoProxy);
            String proxyUser = System.getProperty("http.proxyUser");
            // Proxy credentials apply to any host and realm; the proxy password may be null.
            if (proxyUser != null) {
                Credentials proxyCreds = new UsernamePasswordCredentials(proxyUser, System.getProperty("http.proxyPassword"));
                client.getState().setProxyCredentials(AuthScope.ANY, proxyCreds);
            }
        }

        try {

            // --------- control de autentificación
            String user = properties.getProperty(Constantes.PARAM_TALVIVAN_CLIENT_APP_ID);
            String pass = properties.getProperty(Constantes.PARAM_TALVIVAN_CLIENT_APP_PASS);
            // Credentials are added only when the application id property is set; otherwise the
            // request goes out with no authentication.
            if (user != null) {
                Credentials defaultcreds = new UsernamePasswordCredentials(user, pass);
                client.getState().setCredentials(AuthScope.ANY, defaultcreds);
                post.setDoAuthentication(true);
                // Credentials go with the first request instead of waiting for an authentication
                // challenge. This only happens when TALVIVAN_CLIENT_APP_ID is set, and the
                // password may be null.
                client.getParams().setAuthenticationPreemptive(true);
            }


            // --------- control de parámetros
            log.info("REST to: " + post.getURI());
            // The field name comes from the argument's position, i + 1, so the order of arguments
            // in each caller is part of the protocol with the server.
            for (int i = 0; i < parameters.length; i++) {
                Object param = parameters[i];
                if (param instanceof String) {
                    post.addParameter("param" + (i + 1), (String) param);
                } else if (param instanceof byte[]) {
                    // encodeBase64 without chunking produces one line of Base64 with no line
                    // breaks.
                    post.addParameter("param" + (i + 1), new String(Base64.encodeBase64((byte[]) param)));
                } else if (param instanceof TypeFile) {
                    // A TypeFile is sent as its MIME type, not as its constant name.
                    post.addParameter("param" + (i + 1), ((TypeFile) param).getMimetype());
                } else if (param instanceof TypeFormatSign) {
                    post.addParameter("param" + (i + 1), ((TypeFormatSign) param).name());
                } else if (param instanceof UsuarioGenericoTalvivan) {
                    post.addParameter("param" + (i + 1), new JSONObject(param).toString());
                } else if (param instanceof Rectangle) {
                    post.addParameter("param" + (i + 1), new JSONObject(param).toString());
                } else if (param instanceof Documento) {
                    Documento doc = (Documento) param;
                    post.addParameter("docFile", new String(Base64.encodeBase64(doc.getDatos())));
                    // This clears the data on the caller's own Documento, so after the call the
                    // object passed in no longer holds its content; the data is cleared before the
                    // JSON is built so the content is not sent twice.
                    doc.setDatos(null);
                    post.addParameter("param" + (i + 1), new JSONObject(doc).toString());
                } else if (param instanceof Policy) {
                    post.addParameter("param" + (i + 1), new JSONObject(param).toString());
                } else {
                    // A null argument also lands here, because instanceof is false for null,
                    // giving "Unsupported type:null"; the catch block below wraps it in a
                    // RemoteException.
                    throw new RuntimeException("Unsupported type:" + param);
                }
            }

            // --------- ejecución
            client.executeMethod(post);

            // --------- control de errores
            if (post.getStatusCode() != HttpStatus.SC_OK) {
                // For an HTML error page, only the text between the first <h1> and </h1> is kept,
                // so a page with "<h1>Not Found</h1>" and status 404 gives the message "Not Found
                // 404:Not Found".
                String response = post.getResponseBodyAsString();
                if(response.contains("<h1>")){
                	response = StringUtils.substringBetween(response, "<h1>", "</h1>");
                }
                throw new RemoteException(post.getStatusText() + " " + post.getStatusCode()   + ":" + response);
            }

            // Only status 200 counts as success; any other code, even another 2xx code such as
            // 204, is treated as an error.
            return post.getResponseBodyAsString();

        } catch (Exception e) {
            // This also catches the RemoteException thrown just above, so the caller sees "Problem
            // in rest method" plus the operation name, with the server message kept in the cause.
            throw new RemoteException("Problem in rest method " + uri,e);
        } finally {
            // The connection is released whether the call succeeds or fails, after the body has
            // already been read into a string.
            post.releaseConnection();
        }
    }

    private static Log log = LogFactory.getLog(RestClientRMI.class);


	/**
	 * {@inheritDoc}
	 */
    public String resumeLoopId(List<String> ids) throws RemoteException {
    	
    	// Each id is followed by ";", so ["a","b"] is sent as "a;b;", and an empty list is sent as
    	// an empty string.
    	String idFirma = "";
    	
    	for (String id : ids) {
    		idFirma+=id+";";
		}
        return execute("resumeLoopId", idFirma);
    }

    public byte[] xadesAResign(byte[] xml) throws RemoteException {
        // The XML goes out as Base64 in param1, and the Base64 reply is decoded back to bytes.
        return Base64.decodeBase64(execute("xadesAResign", xml).getBytes());
    }

    public ValidationInfo checkCertificate(byte[] pem) throws RemoteException {
        String result = execute("checkCertificate", pem);
        try {
            ObjectMapper mapper = new ObjectMapper();
            // Jackson maps the JSON fields of the reply directly onto ValidationInfo.
            return mapper.readValue(result, ValidationInfo.class);
        } catch (JsonParseException e) {
            log.error(e.getMessage(), e);
        } catch (JsonMappingException e) {
            log.error(e.getMessage(), e);
        } catch (IOException e) {
            log.error(e.getMessage(), e);
        }
        // Reached when the reply cannot be read as a ValidationInfo, so callers get null instead
        // of an exception. Failures from execute, outside the try, still throw RemoteException.
        return null;
    }
}
