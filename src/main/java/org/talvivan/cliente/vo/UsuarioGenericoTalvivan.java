package org.talvivan.cliente.vo;

import java.io.Serializable;

/**
 * Usuario genérico de talvivan: sus datos personales y la autoridad de su certificado.
 */
public class UsuarioGenericoTalvivan implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Número de identificación del usuario **/
	private String numberUserId;

	private String firstName;

	private String lastName;

	private String email;

	/** Autoridad de certificación del certificado del usuario **/
	private String caName;

	/**
	 * Property names match the keys of the authentication result, e.g. numberUserId, firstName and
	 * email. digest fills each one by that name, so renaming a property leaves it empty.
	 */
	public String getNumberUserId() {
		return numberUserId;
	}

	public void setNumberUserId(String numberUserId) {
		this.numberUserId = numberUserId;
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

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCaName() {
		return caName;
	}

	public void setCaName(String caName) {
		this.caName = caName;
	}
}
