package org.talvivan.cliente;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.talvivan.cliente.exception.CodigoError;
import org.talvivan.cliente.exception.InternalException;
import org.talvivan.cliente.util.BeanUtilsBean;
import org.talvivan.cliente.util.BrowserConnector;
import org.talvivan.cliente.vo.UsuarioGenericoTalvivan;

/**
 * Cliente de talvivan para la autenticación desde el navegador.
 */
public class TalvivanClient {

	/** Url del proveedor de autenticación; #ID# se sustituye por el id de la sesión **/
	private String urlProvider;

	private BrowserConnector connector;

	public TalvivanClient(String urlProvider, BrowserConnector connector) {
		this.urlProvider = urlProvider;
		this.connector = connector;
	}

	public boolean isResponseAuthentication(HttpServletRequest request) {
		return connector.isResponseAuthentication(request);
	}

	/**
	 * Inicia la autenticación redirigiendo el navegador al proveedor.
	 */
	public void autenticar(HttpServletRequest request, HttpServletResponse response) throws InternalException {
		// Every #ID# is replaced by the session id, e.g. .../pip/#ID# with session sesion1 gives
		// .../pip/sesion1. getSession() creates a session if there is none, so an id is always
		// there.
		String urlId = urlProvider.replace("#ID#", request.getSession().getId());
		connector.autenticar(urlId, null, request, response, null);
	}

	/**
	 * Recupera el resultado de la autenticación.
	 * @throws InternalException si la respuesta no se ha podido leer
	 */
	public Map<String, String> processResponseAuthentication(HttpServletRequest request, HttpServletResponse response)
			throws InternalException {
		Map<String, String> result = connector.processResponseAuthentication(request, response);
		// A null map means no result could be read. It becomes ERROR_RETORNO_COMUNICACION here
		// instead of reaching digest.
		if (result == null) {
			throw new InternalException(CodigoError.ERROR_RETORNO_COMUNICACION, CodigoError.ERROR_RETORNO_COMUNICACION.getMensaje());
		}
		return result;
	}

	/**
	 * Convierte los parámetros devueltos por talvivan en un {@link UsuarioGenericoTalvivan}.
	 */
	public UsuarioGenericoTalvivan digest(Map<String, String> result) {
		UsuarioGenericoTalvivan usuario = new UsuarioGenericoTalvivan();
		// Each key names the user property it fills, e.g. numberUserId=12345678Z fills
		// numberUserId. A null map throws NullPointerException.
		for (Map.Entry<String, String> entry : result.entrySet()) {
			BeanUtilsBean.setProperty(usuario, entry.getKey(), entry.getValue());
		}
		return usuario;
	}
}
