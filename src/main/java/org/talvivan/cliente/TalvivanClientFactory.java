package org.talvivan.cliente;

import java.util.Properties;

import org.talvivan.cliente.tokenconnector.TokenConnector;
import org.talvivan.cliente.util.Constantes;

/**
 * Factoría del cliente de talvivan, que se crea a partir de la configuración.
 */
public class TalvivanClientFactory {

	/**
	 * Shared by every caller. It is null until init runs, and each init replaces it.
	 */
	private static TalvivanClient instance;

	/**
	 * Crea el cliente con el proveedor de autenticación de la propiedad
	 * {@link Constantes#PARAM_URL_DEFAULT_AUTHENTICATION_PROVIDER}.
	 */
	public static void init(Properties properties) {
		// The same url serves both the client and its connector.
		String urlProvider = properties.getProperty(Constantes.PARAM_URL_DEFAULT_AUTHENTICATION_PROVIDER);
		instance = new TalvivanClient(urlProvider, new TokenConnector(urlProvider, properties));
	}

	public static TalvivanClient getInstance() {
		return instance;
	}
}
