package org.talvivan.cliente.vo;

import java.io.Serializable;

import org.talvivan.cliente.firma.TypeFile;
import org.talvivan.cliente.firma.TypeFormatSign;

/**
 * Value object del modelo de firma con la información del documento a firmar, que son sus
 * datos binarios, la categoría y un id interno propio.
 * 
 */
public class Documento implements Serializable{

	
	/**
	 * Changing this value stops previously serialized Documento instances from being read back.
	 */
	private static final long serialVersionUID = 1L;
	
	/** Identificador único para el documento que ha sido firmado **/
	private String id;
	
	/** Tipo de documento que ha sido firmado **/
	private TypeFile tipo;
	
	/** Datos binarios del documento **/
	private byte[] datos;
	
	/** Nombre del documento **/
	private String nombre;
	
	/** Usuario asociado al documento **/
	private UsuarioGenericoTalvivan usuarioAsociado;
	
	/** Aplicación desde la que se firma el documento **/
	private String appId;
	
	/** Objeto temporal asociado a este documento **/
	private Object temp;
	
	/**
	 * Formato en el que se debe hacer la firma
	 */
	private TypeFormatSign typeFormatSign;
	
	/**
	 * Obtener los datos del documento
	 * @return
	 */
	public byte[] getDatos() {
		return datos;
	}

	
	/**
	 * Establecer informacion {@code byte[]} del documento
	 * @param data datos binarios del documento
	 */
	public void setDatos(byte[] data){
		// The caller's array is stored as is, not copied, so later changes to it show up in this
		// document and in getSize().
		this.datos = data;
	}

	public String getId() {
		return id;
	}
	
	public void setId(final String id){
		this.id = id;
	}
	
	public String getNombre() {
		return nombre;
	}
	
	public void setNombre(final String nombre){
		this.nombre = nombre;
	}

	public TypeFile getTipo() {
		return tipo;
	}

	public void setTipo(TypeFile tipo) {
		this.tipo = tipo;
	}

	public Documento(final String id, final String nombre, byte[] datos, final TypeFile tipo, TypeFormatSign typeFormatSign) {
		this.id = id;
		this.tipo = tipo;
		this.datos = datos;
		this.nombre = nombre;
		this.typeFormatSign = typeFormatSign;
	}

	/**
	 * Leaves id null; toString then prints "id:null" until setId is called.
	 */
	public Documento(String nombre, byte[] datos, final TypeFile tipo, TypeFormatSign typeFormatSign) {
		this.tipo = tipo;
		this.datos = datos;
		this.nombre = nombre;
		this.typeFormatSign = typeFormatSign;
	}
	
	public Documento(){
		
	}
	
	/**
	 * Obtener el tamaño total (bytes) del documento
	 * @return
	 */
	public long getSize(){
		// A null array reports 0, the same as an empty one, so a size of 0 does not tell whether
		// data was ever set.
		if (null == datos) return 0;
		return datos.length;
	}

	public TypeFormatSign getTypeFormatSign() {
		return typeFormatSign;
	}
	
	public void setUsuarioAsociado (UsuarioGenericoTalvivan usuarioAsociado){
		this.usuarioAsociado = usuarioAsociado;
	}
	
	public UsuarioGenericoTalvivan getUsuarioAsociado(){
		return usuarioAsociado;
	}
	
	public Object getTemp() {
		return temp;
	}


	/**
	 * Any object is accepted, but serializing a Documento fails if the value held here does not
	 * implement Serializable.
	 */
	public void setTemp(Object temp) {
		this.temp = temp;
	}


	public void setTypeFormatSign(TypeFormatSign typeFormatSign) {
		this.typeFormatSign = typeFormatSign;
	}


	/**
	 * Obtener la aplicación origen del documento
	 * @return
	 */
	public String getAppId() {
		return appId;
	}


	public void setAppId(String appId) {
		this.appId = appId;
	}

	@Override
	public String toString() {
		// Prints the size instead of the bytes, and leaves out appId, the user and temp.
		return "id:"+id+
				", nombre: "+nombre+
				", tipo: "+tipo+
				", size: "+getSize()+
				" formatSign:"+typeFormatSign;
	}
}
