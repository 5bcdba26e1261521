/*
 * Builds the client configuration from the classpath file talvivanConfig.properties and overlays
 * each String entry bound in JNDI java:comp/env. It prints every key, masking values whose key
 * contains PASS. init runs this once per instance, keeps the error URI taken from the filter's
 * init parameters, and passes the properties to TalvivanClientFactory.
 */
package org.talvivan.cliente.util;

import java.io.InputStream;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.servlet.FilterConfig;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.talvivan.cliente.TalvivanClientFactory;

public class ConfigUtil {

	private static ConfigUtil singleton;
	/**
	 * Once init has run, later calls do nothing, even with a different FilterConfig.
	 */
	private boolean isInit;
	private String uriError;

	
	public static ConfigUtil getInstance(){
		if(singleton==null){
			singleton = new ConfigUtil();
		}
		return singleton;
	}
	
	public Properties readConfigPropertes() {

		Properties properties = new Properties();

		try (InputStream configuracion = getClass().getResourceAsStream(
				"/talvivanConfig.properties")) {
			// Any failure from here on, such as a missing file or JNDI being unavailable, is only
			// logged; the properties loaded up to that point are returned.
			properties.load(configuracion);
			Context initCtx = new InitialContext();
			Context contextInit = (Context) initCtx.lookup("java:comp/env");

			NamingEnumeration<NameClassPair> propiedadesJNDI = contextInit
					.list("");
			while (propiedadesJNDI.hasMoreElements()) {
				NameClassPair propiedad = propiedadesJNDI.nextElement();
				Object valor = contextInit.lookup(propiedad.getName());
				// JNDI values that are not Strings are skipped.
				if (valor instanceof String) {
					// Example: the JNDI name "SYSTEM_http.proxyHost" sets system property
					// "http.proxyHost", which TokenConnector.execute reads for its proxy.
					if (propiedad.getName().startsWith("SYSTEM_")) {
						String nombre = StringUtils.substringAfter(
								propiedad.getName(), "SYSTEM_");
						System.getProperties().put(nombre, valor);
						properties.put(nombre, valor);
					} else {
						properties.put(propiedad.getName(), valor);
					}
				}
			}
			for (final Object key : properties.keySet()) {
				// The match ignores case, so a key such as TALVIVAN_CLIENT_APP_PASS has its value
				// printed as ***.
				if (((String) key).toUpperCase().contains("PASS")) {
					System.out.println("\t\t\t" + key + "=***");
				} else {
					System.out.println("\t\t\t" + key + "=" + properties.get(key));
				}
			}
		} catch (Exception e) {
			log.error("No se pueden recuperar los parametros de configuración. JNDI parece no estar disponible. " + e.getMessage());
		}
		return properties;
	}

	
	public void init(FilterConfig config ){
		if(!isInit){
			// The flag is set before the work starts, so a failure in the work still blocks a
			// retry on this instance.
			isInit = true;
			Properties properties = ConfigUtil.getInstance().readConfigPropertes();
			uriError = config.getInitParameter(Constantes.PARAM_URI_ERROR);
			TalvivanClientFactory.init(properties);			

		}
	}

	public String getUriError() {
		return uriError;
	}
	
	private Log log = LogFactory.getLog(ConfigUtil.class);
}
