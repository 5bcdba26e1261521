package org.talvivan.cliente.json;

/**
 * Error al leer o recorrer un texto JSON.
 */
public class JSONException extends Exception {

	private static final long serialVersionUID = 1L;

	public JSONException(Throwable causa) {
		// Takes the cause's message, so it reads the same as the library error.
		super(causa.getMessage(), causa);
	}
}
