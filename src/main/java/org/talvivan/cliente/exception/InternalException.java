/*
 * Checked exception that carries a CodigoError beside the usual message and optional cause, so
 * callers can branch on getCodigoError instead of matching message text; no constructor checks the
 * code for null.
 */
package org.talvivan.cliente.exception;

/**
 * Error del cliente de talvivan, con su {@link CodigoError}.
 */
public class InternalException extends Exception {

	private static final long serialVersionUID = 1L;

	private CodigoError codigoError;

	public InternalException(CodigoError codigoError, String mensaje) {
		super(mensaje);
		this.codigoError = codigoError;
	}

	public InternalException(CodigoError codigoError, String mensaje, Throwable causa) {
		super(mensaje, causa);
		this.codigoError = codigoError;
	}

	public CodigoError getCodigoError() {
		return codigoError;
	}
}
