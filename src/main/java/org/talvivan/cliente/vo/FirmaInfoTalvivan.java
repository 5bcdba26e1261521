/*
 * Serializable bean for one signature as the signing service reports it: the signer's identity,
 * the certificate authority and types, the timestamp, the validation flag and message, extra
 * properties, and the document's other signers. Only its setters fill it. otherSigners holds this
 * same type, so one reply can describe several signers, each with its own fields.
 */
package org.talvivan.cliente.vo;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Información de una firma: el firmante, su certificado, el resultado de la validación y los
 * demás firmantes del documento.
 */
public class FirmaInfoTalvivan implements Serializable {

	private static final long serialVersionUID = 1L;

	private String caName;

	private String email;

	private String firstName;

	private String lastName;

	/** Mensaje del resultado de la validación **/
	private String message;

	private String numberUserId;

	/** Identificador de la firma **/
	private String signId;

	/**
	 * Kept as the text received; nothing here parses it as a date.
	 */
	private String signTimeStamp;

	private String typeCertificate;

	private String typeLegal;

	/**
	 * False unless set; RestClientRMITest shows that a nested signer with no signed key reads
	 * false.
	 */
	private boolean signed;

	private boolean valid;

	/** Propiedades adicionales de la firma **/
	private Map<String, String> properties;

	/** Otros firmantes del documento **/
	private List<FirmaInfoTalvivan> otherSigners;

	public String getCaName() {
		return caName;
	}

	public void setCaName(String caName) {
		this.caName = caName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getNumberUserId() {
		return numberUserId;
	}

	public void setNumberUserId(String numberUserId) {
		this.numberUserId = numberUserId;
	}

	public String getSignId() {
		return signId;
	}

	public void setSignId(String signId) {
		this.signId = signId;
	}

	public String getSignTimeStamp() {
		return signTimeStamp;
	}

	public void setSignTimeStamp(String signTimeStamp) {
		this.signTimeStamp = signTimeStamp;
	}

	public String getTypeCertificate() {
		return typeCertificate;
	}

	public void setTypeCertificate(String typeCertificate) {
		this.typeCertificate = typeCertificate;
	}

	public String getTypeLegal() {
		return typeLegal;
	}

	public void setTypeLegal(String typeLegal) {
		this.typeLegal = typeLegal;
	}

	public boolean isSigned() {
		return signed;
	}

	public void setSigned(boolean signed) {
		this.signed = signed;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	/**
	 * Returns the field itself, so changes made to the map show in this bean; it is null until
	 * setProperties is called.
	 */
	public Map<String, String> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, String> properties) {
		this.properties = properties;
	}

	/**
	 * Returns the live list, as getProperties does, and is null until set; RestClientRMITest shows
	 * that a reply without other signers still gets an empty list.
	 */
	public List<FirmaInfoTalvivan> getOtherSigners() {
		return otherSigners;
	}

	public void setOtherSigners(List<FirmaInfoTalvivan> otherSigners) {
		this.otherSigners = otherSigners;
	}
}
