package org.talvivan.cliente.firma;

/**
 * Formatos de firma (CAdES, XAdES).
 */
public enum TypeFormatSign {

	/**
	 * The constant name is what is sent, e.g. CADES_BES.
	 */
	CADES_BES,

	XADES_EPES_ENVELOPED,

	XADES_XL_ENVELOPED,

	XADES_A_ENVELOPED
}
