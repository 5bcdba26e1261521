package org.talvivan.cliente.firma;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Política de firma: el formato de la firma y sus parámetros, cuyas claves son las de
 * {@link org.talvivan.cliente.util.PolicyParams#getKey()}.
 */
public class Policy implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Formato en el que se debe hacer la firma **/
	private TypeFormatSign typeFormatSign;

	/** Parámetros de la política **/
	private Map<String, String> parameters = new HashMap<String, String>();

	public TypeFormatSign getTypeFormatSign() {
		return typeFormatSign;
	}

	public void setTypeFormatSign(TypeFormatSign typeFormatSign) {
		this.typeFormatSign = typeFormatSign;
	}

	/**
	 * Returns the field itself, not a copy, so changes through it reach the policy. It is never
	 * null.
	 */
	public Map<String, String> getParameters() {
		return parameters;
	}

	/**
	 * A repeated key replaces the earlier value.
	 */
	public void addParameter(String key, String value) {
		parameters.put(key, value);
	}
}
