/*
 * Client error codes, each with a fixed message; TalvivanClient passes a code and its getMensaje
 * text together when it builds an InternalException.
 */
package org.talvivan.cliente.exception;

/**
 * Códigos de error del cliente, con su mensaje.
 */
public enum CodigoError {

	ERROR_PROTOCOLO_AUTENTICACION("Error en el protocolo de autenticación con talvivan"),

	ERROR_RETORNO_COMUNICACION("Error en la respuesta de talvivan: no se ha podido recuperar el resultado");

	private String mensaje;

	CodigoError(String mensaje) {
		this.mensaje = mensaje;
	}

	public String getMensaje() {
		return mensaje;
	}
}
