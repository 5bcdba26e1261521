/*
 * Serializable result of a certificate check: a flag, false until set, and a message, null until
 * set, which replies fill from their valid and message JSON keys.
 */
package org.talvivan.client.vo.validation;

import java.io.Serializable;

/**
 * Resultado de la validación de un certificado.
 */
public class ValidationInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean valid;

	private String message;

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
