package org.talvivan.cliente.firma;

/**
 * Tipos de fichero con los que se opera, cada uno con su tipo mime.
 */
public enum TypeFile {

	/**
	 * The mime type is what is sent, e.g. PDF goes as application/pdf.
	 */
	PDF("application/pdf"),

	XML("text/xml");

	/** Tipo mime con el que se envía el fichero **/
	private String mimetype;

	TypeFile(String mimetype) {
		this.mimetype = mimetype;
	}

	public String getMimetype() {
		return mimetype;
	}
}
