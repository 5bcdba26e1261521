package org.talvivan.cliente.openid;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;

/**
 * Ajusta la url de retorno a la url pública de la aplicación.
 */
public class FixPublicUrl {

	/**
	 * Si la petición llega a través de un proxy que indica X-Forwarded-Host (y X-Forwarded-Proto),
	 * el esquema y el host de la url de retorno pasan a ser esos; si no, se devuelve sin cambios.
	 */
	public static String processAppUrl(HttpServletRequest request, String urlRetorno, Log log) {
		String host = request.getHeader("X-Forwarded-Host");
		// Without X-Forwarded-Host the url is kept, even when X-Forwarded-Proto is present.
		if (host == null) {
			return urlRetorno;
		}
		String esquema = request.getHeader("X-Forwarded-Proto");
		if (esquema == null) {
			// With no proto header, the url's own scheme is kept.
			esquema = StringUtils.substringBefore(urlRetorno, "://");
		}
		String ruta = StringUtils.substringAfter(urlRetorno, "://");
		ruta = ruta.contains("/") ? "/" + StringUtils.substringAfter(ruta, "/") : "";
		String urlPublica = esquema + "://" + host + ruta;
		log.info("Url de retorno " + urlRetorno + " cambiada a la url pública " + urlPublica);
		return urlPublica;
	}
}
