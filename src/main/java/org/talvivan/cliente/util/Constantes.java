/*
 * Holds named values shared across the client. Most are keys for the configuration properties that
 * ConfigUtil builds; others name request parameters, schema fields and size limits.
 */
package org.talvivan.cliente.util;

public interface Constantes {
	
	public static final String URLWS = "/services/ConectorFirmaRMI";
	
	public static final String PARAM_URL_PROVIDER_TALVIVAN = "URL_PROVIDER_TALVIVAN";
	
	public static final String PARAM_CONFIG_TALVIVAN_CLIENT = "CONFIG_TALVIVAN_CLIENT";

	public static final String PARAM_URL_CONECTOR_FIRMA_RMI = "URL_TALVIVAN_RMI_CONECT";
	
	public static final String PARAM_URL_DEFAULT_SIGN_PROVIDER = "URL_DEFAULT_SIGN_PROVIDER";
	
	public static final String PARAM_URL_DEFAULT_AUTHENTICATION_PROVIDER = "URL_DEFAULT_AUTHENTICATION_PROVIDER"; 

	
	/**
	 * ConfigUtil.init reads this key from the filter init parameters, not from the properties.
	 */
	public static final String PARAM_URI_ERROR = "URI_ERROR";

	public static final String PARAM_MAX_SIZE = "MAX_SIZE";

	/**
	 * Base for return URLs; a "*" in its value is replaced by the request's host and port in
	 * generarUrlRetorno.
	 */
	public static final String PARAM_URL_APLICACION = "URL_APLICACION";

	public static final String PARAM_URL_FIRMA_RETURN_OPEN_ID = "URL_FIRMA_RETURN_OPEN_ID";

	/**
	 * 1024 * 1024 * 5 = 5,242,880 bytes, computed as an int and widened to long.
	 */
	public static final long MAX_SIZE_UPLOAD_FILE = 1024 * 1024 * 5;


	/**
	 * TokenConnector.execute uses this value and the next key's value as basic auth user and
	 * password; when the id is absent no credentials are sent.
	 */
	public static final String PARAM_TALVIVAN_CLIENT_APP_ID = "TALVIVAN_CLIENT_APP_ID";

	public static final String PARAM_TALVIVAN_CLIENT_APP_PASS = "TALVIVAN_CLIENT_APP_PASS";

	public static final String REQUEST_PARAM_REGISTER_TALVIVAN_CLIENT_V1 = "V1_REGISTER_CLIENT";
	
	
	public static final String OPENID_ASSOC_HANDLER = "openid.assoc_handle";

	public static final String URL_INFO_SISTEMA = "urlInfoSistema";
	
	public static final String NIFDNIAUTORIZADOS = "NIFDNIAutorizados";

	public static final String CONTINUE_SIGN = "CONTINUE";
	
	public static final String ONLY_HASH = "ONLY_HASH";
	
}
