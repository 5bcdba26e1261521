/*
 * Lists optional items a request can ask for, each pairing a short alias with a schema type URI.
 */
package org.talvivan.cliente.util;

public enum OptionalRequest {
	
	PEM_X509("pem","http://www.viavansi.com/schema/certificate/X509Certificate"),
	
	CMS("cms","http://www.viavansi.com/schema/sign/cms"),
	DOCUMENT_HASH("document_hash","http://www.viavansi.com/schema/document/hash"),
	
	SKIP_VALIDATION_FAIL("skipValidation","http://www.talvivan.com/schema/validation/skip"),
	
	AUTO_SEND("autoSend","http://www.talvivan.com/schema/autosend");
	
	/**
	 * Both values are fixed per constant by the constructor and have no setters.
	 */
	private String alias;
	private String typeUri;
	
	public String getAlias() {
		return alias;
	}
	public String getTypeUri() {
		return typeUri;
	}

	 OptionalRequest(String alias,String typeUri){
		this.alias = alias;
		this.typeUri = typeUri;
	} 
	 
	
}
