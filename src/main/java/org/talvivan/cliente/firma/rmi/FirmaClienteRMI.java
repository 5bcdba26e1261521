package org.talvivan.cliente.firma.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

import org.talvivan.client.vo.validation.ValidationInfo;
import org.talvivan.cliente.firma.Policy;
import org.talvivan.cliente.firma.TypeFile;
import org.talvivan.cliente.firma.TypeFormatSign;
import org.talvivan.cliente.vo.Documento;
import org.talvivan.cliente.vo.FirmaInfoTalvivan;
import org.talvivan.cliente.vo.Rectangle;
import org.talvivan.cliente.vo.UsuarioGenericoTalvivan;

/**
 * <p> 
 * Servicio de integración con talvivan.
 * </p>
 * 
 * <p>Mediante el cual se pueden realizar operaciones de solicitudes remotas al servidor talvivan.
 * Entre otras operaciones, la más habitual es la creación de una solicitud de firma.</p>
 */
@WebService(targetNamespace = "http://talvivan.org/client", name = "ConectorFirmaRMIClient", portName = "ConectorFirmaRMI", serviceName = "ConectorFirmaRMIService")
@SOAPBinding(style = SOAPBinding.Style.DOCUMENT, use = SOAPBinding.Use.LITERAL)
public interface FirmaClienteRMI extends Remote{

	/**
	 * Lightweight round trip used to check that the service answers. The request string travels as
	 * the element request and the reply comes back as pingResult, both in the client namespace.
	 * Like every method here, it declares RemoteException because the interface extends Remote.
	 * Dropping that clause from any method prevents the interface from being used for RMI.
	 */
	@WebMethod(operationName = "ping", action = "http://talvivan.org/client/ping")
	@WebResult(name = "pingResult", targetNamespace = "http://talvivan.org/client")
	@RequestWrapper(localName = "ping", targetNamespace = "http://talvivan.org/client")
	@ResponseWrapper(localName = "pingResponse", targetNamespace = "http://talvivan.org/client")
	public String ping(
			@WebParam(name = "request", targetNamespace = "http://talvivan.org/client")
			String request) throws RemoteException;

	/**
	 * Prepara una firma indicando el tipo de fichero y el formato de firma.
	 * @param tituloFile título del fichero
	 * @param tipoFichero tipo de fichero {@link TypeFile}
	 * @param formatoFirma formato de la firma {@link TypeFormatSign}
	 * @param bytesToSign documento que se va a firmar
	 * @return identificador de la operación de firma
	 * @throws RemoteException
	 */
	@WebMethod(operationName = "prepareFirmaWithTypeFileAndFormatSign", action = "http://talvivan.org/client/prepareFirmaWithTypeFileAndFormatSign")
	@WebResult(name = "prepareFirmaWithTypeFileAndFormatSignResult", partName = "response", targetNamespace = "http://talvivan.org/client")
	@RequestWrapper(localName = "prepareFirmaWithTypeFileAndFormatSign", targetNamespace = "http://talvivan.org/client")
	@ResponseWrapper(localName = "prepareFirmaWithTypeFileAndFormatSignResponse", targetNamespace = "http://talvivan.org/client")
	public String prepareFirmaWithTypeFileAndFormatSign(@WebParam(name = "tituloFile", targetNamespace = "http://talvivan.org/client")
			String tituloFile,
			@WebParam(name = "tipoFichero", targetNamespace = "http://talvivan.org/client")
			TypeFile tipoFichero,
			@WebParam(name = "formatofirma", targetNamespace = "http://talvivan.org/client")
			TypeFormatSign formatoFirma,
			@WebParam(name = "bytesToSign", targetNamespace = "http://talvivan.org/client")
			byte[] bytesToSign) throws RemoteException;

	/**
	 * Prepara una firma indicando el tipo de fichero, el formato de firma y el nodo que se debe firmar.
	 * @param tituloFile título del fichero
	 * @param tipoFichero tipo de fichero {@link TypeFile}
	 * @param formatoFirma formato de la firma {@link TypeFormatSign}
	 * @param bytesToSign documento que se va a firmar
	 * @param idNode id del nodo que se va a firmar
	 * @return identificador de la operación de firma
	 * @throws RemoteException
	 */
	@WebMethod(operationName = "prepareFirmaWithTypeFileAndFormatSignAndNode", action = "http://talvivan.org/client/prepareFirmaWithTypeFileAndFormatSignAndNode")
	@WebResult(name = "prepareFirmaWithTypeFileAndFormatSignAndNodeResult", partName = "response", targetNamespace = "http://talvivan.org/client")
	@RequestWrapper(localName = "prepareFirmaWithTypeFileAndFormatSignAndNode", targetNamespace = "http://talvivan.org/client")
	@ResponseWrapper(localName = "prepareFirmaWithTypeFileAndFormatSignAndNodeResponse", targetNamespace = "http://talvivan.org/client")
	public String prepareFirmaWithTypeFileAndFormatSignAndNode(@WebParam(name = "tituloFile", targetNamespace = "http://talvivan.org/client")
			String tituloFile,
			@WebParam(name = "tipoFichero", targetNamespace = "http://talvivan.org/client")
			TypeFile tipoFichero,
			@WebParam(name = "formatofirma", targetNamespace = "http://talvivan.org/client")
			TypeFormatSign formatoFirma,
			@WebParam(name = "bytesToSign", targetNamespace = "http://talvivan.org/client")
			byte[] bytesToSign,
			@WebParam(name = "idNode", targetNamespace = "http://talvivan.org/client")
			String idNode) throws RemoteException;

	/**
	 * Prepara una firma indicando el tipo de fichero, el formato de firma y el usuario genérico que debe firmar.
	 * @param tituloFile título del fichero
	 * @param tipoFichero tipo de fichero {@link TypeFile}
	 * @param formatoFirma formato de la firma {@link TypeFormatSign}
	 * @param bytesToSign documento que se va a firmar
	 * @param usuarioGenerico usuario usado para filtrar el certificado
	 * @return identificador de la operación de firma
	 * @throws RemoteException
	 */
	@WebMethod(operationName = "prepareFirmaWithTypeFileAndFormatSignAndFilterCertificate", action = "http://talvivan.org/client/prepareFirmaWithTypeFileAndFormatSignAndFilterCertificate")
	@WebResult(name = "prepareFirmaWithTypeFileAndFormatSignAndFilterCertificateResult", partName = "response", targetNamespace = "http://talvivan.org/client")
	@RequestWrapper(localName = "prepareFirmaWithTypeFileAndFormatSignAndFilterCertificate", targetNamespace = "http://talvivan.org/client")
	@ResponseWrapper(localName = "prepareFirmaWithTypeFileAndFormatSignAndFilterCertificateResponse", targetNamespace = "http://talvivan.org/client")
	public String prepareFirmaWithTypeFileAndFormatSignAndFilterCertificate(@WebParam(name = "tituloFile", targetNamespace = "http://talvivan.org/client")
			String tituloFile,
			@WebParam(name = "tipoFichero", targetNamespace = "http://talvivan.org/client")
			TypeFile tipoFichero,
			@WebParam(name = "formatofirma", targetNamespace = "http://talvivan.org/client")
			TypeFormatSign formatoFirma,
			@WebParam(name = "bytesToSign", targetNamespace = "http://talvivan.org/client")
			byte[] bytesToSign,
			@WebParam(name = "usuarioGenerico", targetNamespace = "http://talvivan.org/client")
			UsuarioGenericoTalvivan usuarioGenerico) throws RemoteException;

	/**
	 * Prepara la firma de un PDF con un sello de imagen en la posición indicada.
	 * @param nombreFile nombre del fichero
	 * @param pdf PDF que se va a firmar
	 * @param rectangle posición del sello
	 * @param image imagen del sello
	 * @return identificador de la operación de firma
	 * @throws RemoteException
	 */
	@WebMethod(operationName = "prepareFirmaPDFWithImageStamp", action = "http://talvivan.org/client/prepareFirmaPDFWithImageStamp")
	@WebResult(name = "prepareFirmaPDFWithImageStampResult", partName = "response", targetNamespace = "http://talvivan.org/client")
	@RequestWrapper(localName = "prepareFirmaPDFWithImageStamp", targetNamespace = "http://talvivan.org/client")
	@ResponseWrapper(localName = "prepareFirmaPDFWithImageStampResponse", targetNamespace = "http://talvivan.org/client")
	public String prepareFirmaPDFWithImageStamp(@WebParam(name = "nombreFile", targetNamespace = "http://talvivan.org/client")
			String nombreFile,
			@WebParam(name = "pdf", targetNamespace = "http://talvivan.org/client")
			byte[] pdf,
			@WebParam(name = "rectangle", targetNamespace = "http://talvivan.org/client")
			Rectangle rectangle,
			@WebParam(name = "image", targetNamespace = "http://talvivan.org/client")
			byte[] image) throws RemoteException;

	/**
	 * Prepara la firma de un PDF con un sello de imagen en el campo indicado.
	 * @param nombreFile nombre del fichero
	 * @param pdf PDF que se va a firmar
	 * @param campo campo del PDF donde se coloca el sello
	 * @param image imagen del sello
	 * @return identificador de la operación de firma
	 * @throws RemoteException
	 */
	@WebMethod(operationName = "prepareFirmaPDFWithImageStampAtField", action = "http://talvivan.org/client/prepareFirmaPDFWithImageStampAtField")
	@WebResult(name = "prepareFirmaPDFWithImageStampAtFieldResult", partName = "response", targetNamespace = "http://talvivan.org/client")
	@RequestWrapper(localName = "prepareFirmaPDFWithImageStampAtField", targetNamespace = "http://talvivan.org/client")
	@ResponseWrapper(localName = "prepareFirmaPDFWithImageStampAtFieldResponse", targetNamespace = "http://talvivan.org/client")
	public String prepareFirmaPDFWithImageStampAtField(@WebParam(name = "nombreFile", targetNamespace = "http://talvivan.org/client")
			String nombreFile,
			@WebParam(name = "pdf", targetNamespace = "http://talvivan.org/client")
			byte[] pdf,
			@WebParam(name = "campo", targetNamespace = "http://talvivan.org/client")
			String campo,
			@WebParam(name = "image", targetNamespace = "http://talvivan.org/client")
			byte[] image) throws RemoteException;

	@Deprecated
	@WebMethod(operationName = "prepareFirma", action = "http://talvivan.org/client/prepareFirma")
	@WebResult(name = "prepareFirmaResult", partName = "response", targetNamespace = "http://talvivan.org/client")
	@RequestWrapper(localName = "prepareFirma", targetNamespace = "http://talvivan.org/client")
	@ResponseWrapper(localName = "prepareFirmaResponse", targetNamespace = "http://talvivan.org/client")
	public String prepareFirma(@WebParam(name = "tituloFile", targetNamespace = "http://talvivan.org/client")
			String tituloFile,
			@WebParam(name = "tipoFichero", targetNamespace = "http://talvivan.org/client")
			TypeFile tipoFichero,
			@WebParam(name = "bytesToSign", targetNamespace = "http://talvivan.org/client")
			byte[] bytesToSign) throws RemoteException;

	/**
	 * Prepara una firma remota indicando los datos mínimos necesarios.
	 * @param policy 
	 * @param documento 	{@link Documento} documento que se va a firmar. 
	 * @return identificador de la operación de firma
	 * @throws RemoteException
	 */
	@WebMethod(operationName = "prepareSignWithPolicy", action = "http://talvivan.org/client/prepareFirma")
	@WebResult(name = "prepareSignWithPolicyResult", partName = "response", targetNamespace = "http://talvivan.org/client")
	@RequestWrapper(localName = "prepareSignWithPolicy", targetNamespace = "http://talvivan.org/client")
	@ResponseWrapper(localName = "prepareSignWithPolicyResponse", targetNamespace = "http://talvivan.org/client")
	public String prepareSignWithPolicy(
			@WebParam(name = "policy", targetNamespace = "http://talvivan.org/client")
			Policy policy,
			@WebParam(name = "documento", targetNamespace = "http://talvivan.org/client")
			Documento documento
		) throws RemoteException;


	/**
	 * Prepara una autenticación remota indicando los datos mínimos necesarios.
	 * @param policy 
	 * @throws RemoteException
	 */
	@WebMethod(operationName = "prepareAuthWithPolicy", action = "http://talvivan.org/client/prepareFirma")
	@WebResult(name = "prepareSignWithPolicyResult", partName = "response", targetNamespace = "http://talvivan.org/client")
	@RequestWrapper(localName = "prepareAuthWithPolicy", targetNamespace = "http://talvivan.org/client")
	@ResponseWrapper(localName = "prepareAuthWithPolicyResponse", targetNamespace = "http://talvivan.org/client")
	public void prepareAuthWithPolicy(
		@WebParam(name = "policy", targetNamespace = "http://talvivan.org/client")
		Policy policy		
	) throws RemoteException;

	
	/**
	 * Firma el documento en el servidor, es decir no se muestra al usuario ni se le pide firma alguna, el documento se firma
	 * directamente desde el servidor.
	 *
	 * @param nombredocumento Nombre del documento que se va a firmar.
	 * @param datosToSign Documento que se va a firmar
	 * @param alias alias del certificado que se va a usar para firmar
	 * @param password clave del certificado
	 * @param typeFile tipo de fichero {@link TypeFile}
	 * @param tipofirma {@link TypeFormatSign} define el tipo de firma (CAdES, XAdES) 
	 * @return String con el documento firmado (en función del tipo de firma) en Base64
	 * @throws RemoteException
	 */
	@WebMethod(operationName = "signByServerWithTypeFileAndFormatSign", action = "http://talvivan.org/client/signByServerWithTypeFileAndFormatSign")
	@WebResult(name = "signByServerWithTypeFileAndFormatSignResult", partName = "response", targetNamespace = "http://talvivan.org/client")
	@RequestWrapper(localName = "signByServerWithTypeFileAndFormatSign", targetNamespace = "http://talvivan.org/client")
	@ResponseWrapper(localName = "signByServerWithTypeFileAndFormatSignResponse", targetNamespace = "http://talvivan.org/client")
	public String signByServerWithTypeFileAndFormatSign(@WebParam(name = "nombredocumento", targetNamespace = "http://talvivan.org/client")
							String nombredocumento,
							@WebParam(name = "datosToSign", targetNamespace = "http://talvivan.org/client")
							byte[] datosToSign,
							@WebParam(name = "alias", targetNamespace = "http://talvivan.org/client")
							String alias,
							@WebParam(name = "password", targetNamespace = "http://talvivan.org/client")
							String password, 
							@WebParam(name = "tipoFichero", targetNamespace = "http://talvivan.org/client")
							TypeFile typeFile,
							@WebParam(name = "tipofirma", targetNamespace = "http://talvivan.org/client")
							TypeFormatSign tipofirma) throws RemoteException;	

	/**
	 * Firma en el servidor el documento indicado según la política de firma dada.
	 * @param policy configuración de la firma
	 * @param documento documento que se va a firmar
	 * @param alias alias del certificado que se va a usar para firmar
	 * @param password clave del certificado
	 * @return resultado de la firma
	 * @throws RemoteException
	 */
	@WebMethod(operationName = "signByServerWithPolicy", action = "http://talvivan.org/client/signByServerWithTypeFileAndFormatSign")
	@WebResult(name = "signByServerWithPolicyResult", partName = "response", targetNamespace = "http://talvivan.org/client")
	@RequestWrapper(localName = "signByServerWithPolicy", targetNamespace = "http://talvivan.org/client")
	@ResponseWrapper(localName = "signByServerWithPolicyResponse", targetNamespace = "http://talvivan.org/client")
	public String signByServerWithPolicy(@WebParam(name = "policy", targetNamespace = "http://talvivan.org/client")
							Policy policy,
							@WebParam(name = "documento", targetNamespace = "http://talvivan.org/client")
							Documento documento,
							@WebParam(name = "alias", targetNamespace = "http://talvivan.org/client")
							String alias,
							@WebParam(name = "password", targetNamespace = "http://talvivan.org/client")
							String password) throws RemoteException;

	/**
	 * Firma el documento en el servidor, es decir no se muestra al usuario ni se le pide firma alguna, el documento se firma
	 * directamente desde el servidor. Solo se firma el nodo indicado.
	 *
	 * @param nombredocumento Nombre del documento que se va a firmar.
	 * @param datosToSign Documento que se va a firmar
	 * @param alias alias del certificado que se va a usar para firmar
	 * @param password clave del certificado
	 * @param typeFile tipo de fichero {@link TypeFile}
	 * @param tipofirma {@link TypeFormatSign} define el tipo de firma (CAdES, XAdES) 
	 * @param idNodeToSign id del nodo que se va a firmar
	 * @return String con el documento firmado (en función del tipo de firma) en Base64
	 * @throws RemoteException
	 */
	@WebMethod(operationName = "signByServerWithTypeFileAndFormatSignAndNode", action = "http://talvivan.org/client/signByServerWithTypeFileAndFormatSignAndNode")
	@WebResult(name = "signByServerWithTypeFileAndFormatSignAndNodeResult", partName = "response", targetNamespace = "http://talvivan.org/client")
	@RequestWrapper(localName = "signByServerWithTypeFileAndFormatSignAndNode", targetNamespace = "http://talvivan.org/client")
	@ResponseWrapper(localName = "signByServerWithTypeFileAndFormatSignAndNodeResponse", targetNamespace = "http://talvivan.org/client")
	public String signByServerWithTypeFileAndFormatSignAndNode(@WebParam(name = "nombredocumento", targetNamespace = "http://talvivan.org/client")
								  String nombredocumento,
								  @WebParam(name = "datosToSign", targetNamespace = "http://talvivan.org/client")
								  byte[] datosToSign,
								  @WebParam(name = "alias", targetNamespace = "http://talvivan.org/client")
								  String alias,
								  @WebParam(name = "password", targetNamespace = "http://talvivan.org/client")
								  String password, 
								  @WebParam(name = "tipoFichero", targetNamespace = "http://talvivan.org/client")
							      TypeFile typeFile,
								  @WebParam(name = "tipofirma", targetNamespace = "http://talvivan.org/client")
								  TypeFormatSign tipofirma,
								  @WebParam(name = "idNodeToSign", targetNamespace = "http://talvivan.org/client")
								  String idNodeToSign) throws RemoteException;	

	/**
	 * Firma en el servidor un PDF con un sello de imagen en la posición indicada.
	 * @param nombreFile nombre del fichero
	 * @param pdf PDF que se va a firmar
	 * @param alias alias del certificado que se va a usar para firmar
	 * @param password clave del certificado
	 * @param rectangle posición del sello
	 * @param image imagen del sello
	 * @return resultado de la firma
	 * @throws RemoteException
	 */
	@WebMethod(operationName = "signByServerPDFWithImageStamp", action = "http://talvivan.org/client/signByServerPDFWithImageStamp")
	@WebResult(name = "signByServerPDFWithImageStampResult", partName = "response", targetNamespace = "http://talvivan.org/client")
	@RequestWrapper(localName = "signByServerPDFWithImageStamp", targetNamespace = "http://talvivan.org/client")
	@ResponseWrapper(localName = "signByServerPDFWithImageStampResponse", targetNamespace = "http://talvivan.org/client")
	public String signByServerPDFWithImageStamp(@WebParam(name = "nombreFile", targetNamespace = "http://talvivan.org/client")
								  String nombreFile,
								  @WebParam(name = "pdf", targetNamespace = "http://talvivan.org/client")
								  byte[] pdf,
								  @WebParam(name = "alias", targetNamespace = "http://talvivan.org/client")
								  String alias,
								  @WebParam(name = "password", targetNamespace = "http://talvivan.org/client")
								  String password,
								  @WebParam(name = "rectangle", targetNamespace = "http://talvivan.org/client")
								  Rectangle rectangle,
								  @WebParam(name = "image", targetNamespace = "http://talvivan.org/client")
								  byte[] image) throws RemoteException;

	/**
	 * Firma en el servidor un PDF con un sello de imagen en el campo indicado.
	 * @param nombreFile nombre del fichero
	 * @param pdf PDF que se va a firmar
	 * @param alias alias del certificado que se va a usar para firmar
	 * @param password clave del certificado
	 * @param campo campo del PDF donde se coloca el sello
	 * @param image imagen del sello
	 * @return resultado de la firma
	 * @throws RemoteException
	 */
	@WebMethod(operationName = "signByServerPDFWithImageStampAtField", action = "http://talvivan.org/client/signByServerPDFWithImageStampAtField")
	@WebResult(name = "signByServerPDFWithImageStampAtFieldResult", partName = "response", targetNamespace = "http://talvivan.org/client")
	@RequestWrapper(localName = "signByServerPDFWithImageStampAtField", targetNamespace = "http://talvivan.org/client")
	@ResponseWrapper(localName = "signByServerPDFWithImageStampAtFieldResponse", targetNamespace = "http://talvivan.org/client")
	public String signByServerPDFWithImageStampAtField(@WebParam(name = "nombreFile", targetNamespace = "http://talvivan.org/client")
								  String nombreFile,
								  @WebParam(name = "pdf", targetNamespace = "http://talvivan.org/client")
								  byte[] pdf,
								  @WebParam(name = "alias", targetNamespace = "http://talvivan.org/client")
								  String alias,
								  @WebParam(name = "password", targetNamespace = "http://talvivan.org/client")
								  String password,
								  @WebParam(name = "campo", targetNamespace = "http://talvivan.org/client")
								  String campo,
								  @WebParam(name = "image", targetNamespace = "http://talvivan.org/client")
								  byte[] image) throws RemoteException;
	
	/**
	 * Inicia una operación de firma en lotes. Para cada operación de de firma que se quiera añadir al lote es necesario
	 * invocar al método {@link #addDocumentoFirmaEnLote(String, String, TypeFile, byte[])}. Una vez añadidas las operaciones de firma se ejecutarán en
	 * el servidor en cuanto se invoque al método {@link #signByServerEnLotes(String, String, String)}
	 * 
	 * @param typeFormatSign
	 * @return id de la firma en lotes.
	 * @throws RemoteException
	 */
	@WebMethod(operationName = "iniciarFirmaEnLotes", action = "http://talvivan.org/client/iniciarFirmaEnLotes")
	@WebResult(name = "iniciarFirmaEnLotesResult", partName = "response", targetNamespace = "http://talvivan.org/client")
	@RequestWrapper(localName = "iniciarFirmaEnLotes", targetNamespace = "http://talvivan.org/client")
	@ResponseWrapper(localName = "iniciarFirmaEnLotesResponse", targetNamespace = "http://talvivan.org/client")
	public String iniciarFirmaEnLotes(@WebParam(name = "iniciarFirmaEnLotes", targetNamespace = "http://talvivan.org/client")
			TypeFormatSign typeFormatSign) throws RemoteException;

	
	/**
	 * Añade una operación de firma al lote de para el id dado. Previamente se ha tenido que invocar a {@link #iniciarFirmaEnLotes(TypeFormatSign)}
	 * para poder añadir nuevas operaciones de firma. 
	 * @param idFirmaEnLote id de la firma en lotes.
	 * @param tituloFichero nombre a mostrar del fichero
	 * @param tipofichero tipo de documento que se va a firmar {@link TypeFile}
	 * @param bytesToSign documento que se va a firmar en un array de bytes 
	 * @return id del documento que se va a firmar. 
	 * @throws RemoteException
	 */
	@WebMethod(operationName = "addDocumentoFirmaEnLote", action = "http://talvivan.org/client/addDocumentoFirmaEnLote")
	@WebResult(name = "addDocumentoFirmaEnLoteResult", partName = "response", targetNamespace = "http://talvivan.org/client")
	@RequestWrapper(localName = "addDocumentoFirmaEnLote", targetNamespace = "http://talvivan.org/client")
	@ResponseWrapper(localName = "addDocumentoFirmaEnLoteResponse", targetNamespace = "http://talvivan.org/client")
	public String addDocumentoFirmaEnLote(@WebParam(name = "idFirmaEnLote", targetNamespace = "http://talvivan.org/client")
			String idFirmaEnLote,
										  @WebParam(name = "tituloFile", targetNamespace = "http://talvivan.org/client")
										  String tituloFichero, 
										  @WebParam(name = "tipoFichero", targetNamespace = "http://talvivan.org/client")
										  TypeFile tipofichero,
										  @WebParam(name = "bytesToSign", targetNamespace = "http://talvivan.org/client")
										  byte[] bytesToSign) throws RemoteException;
	
	/**
	 * Firma en el servidor la operación de firma cuyo id se pasa como argumento.
	 * @param idFirmaEnLote id de la operación de firma.
	 * @param alias alias del certificado que se va a usar para firmar 
	 * @param password si el almacén del certificado está protegido por un password se debe de poner aquí.
	 * @return String con cada una de las llamadas que acompañado del resultado. 
	 * @throws RemoteException
	 */
	@WebMethod(operationName = "signByServerEnLotes", action = "http://talvivan.org/client/signByServerEnLotes")
	@WebResult(name = "signByServerEnLotesResult", partName = "response", targetNamespace = "http://talvivan.org/client")
	@RequestWrapper(localName = "signByServerEnLotes", targetNamespace = "http://talvivan.org/client")
	@ResponseWrapper(localName = "signByServerEnLotesResponse", targetNamespace = "http://talvivan.org/client")
	public String signByServerEnLotes(@WebParam(name = "idFirmaEnLote", targetNamespace = "http://talvivan.org/client")
									  String idFirmaEnLote, 
									  @WebParam(name = "alias", targetNamespace = "http://talvivan.org/client")
									  String alias, 
									  @WebParam(name = "password", targetNamespace = "http://talvivan.org/client")
									  String password) throws RemoteException;
	
	
	/**
	 * Returns the signature information for the given original data and id. The operation name,
	 * SOAP action and wrapper names are literal strings spelled checkOrignalDocumentSigned. These
	 * strings are the published contract, so renaming the Java method does not change them.
	 * Editing them breaks clients generated from the current WSDL. The parameters travel as
	 * originalData and id, both in the client namespace.
	 */
	@WebMethod(operationName = "checkOrignalDocumentSigned", action = "http://talvivan.org/client/checkOrignalDocumentSigned")
	@WebResult(name = "checkOrignalDocumentSignedResult", partName = "response", targetNamespace = "http://talvivan.org/client")
	@RequestWrapper(localName = "checkOrignalDocumentSigned", targetNamespace = "http://talvivan.org/client")
	@ResponseWrapper(localName = "checkOrignalDocumentSignedResponse", targetNamespace = "http://talvivan.org/client")

	public FirmaInfoTalvivan checkOrignalDocumentSigned(@WebParam(name = "originalData", targetNamespace = "http://talvivan.org/client")
			byte[] originalData,@WebParam(name = "id", targetNamespace = "http://talvivan.org/client")			String id) throws RemoteException;
	
	/**
	 * Checks a signed document sent as one byte array, carried in the element named originalData.
	 * The method returns only true or false, with no information about signers or certificates.
	 * For a signature kept apart from its data, the detached variant below takes both arrays. For
	 * a result with details, use checkSignedDocumentValidityByFileType, which also needs the
	 * signature format.
	 */
	@WebMethod(operationName = "checkSignedDocumentValidity", action = "http://talvivan.org/client/checkSignedDocumentValidity")
	@WebResult(name = "checkSignedDocumentValidityResult", partName = "response", targetNamespace = "http://talvivan.org/client")
	@RequestWrapper(localName = "checkSignedDocumentValidity", targetNamespace = "http://talvivan.org/client")
	@ResponseWrapper(localName = "checkSignedDocumentValidityResponse", targetNamespace = "http://talvivan.org/client")
	public boolean checkSignedDocumentValidity(@WebParam(name = "originalData", targetNamespace = "http://talvivan.org/client")
			byte[] originalData) throws RemoteException;

	/**
	 * Checks a detached signature, where the signed data and the original data are sent as two
	 * separate arrays. signedData comes first and originalData second. Both are byte[], so swapped
	 * arguments still compile but send each array under the wrong element name. The result is only
	 * a boolean; callers that need details about the signature must use one of the methods
	 * returning FirmaInfoTalvivan.
	 */
	@WebMethod(operationName = "checkSignedDetachedDocumentValidity", action = "http://talvivan.org/client/checkSignedDocumentValidity")
	@WebResult(name = "checkSignedDetachedDocumentValidityResult", partName = "response", targetNamespace = "http://talvivan.org/client")
	@RequestWrapper(localName = "checkSignedDetachedDocumentValidity", targetNamespace = "http://talvivan.org/client")
	@ResponseWrapper(localName = "checkSignedDetachedDocumentValidityResponse", targetNamespace = "http://talvivan.org/client")
	public boolean checkSignedDetachedDocumentValidity(@WebParam(name = "signedData", targetNamespace = "http://talvivan.org/client")
			byte[] signedData,@WebParam(name = "originalData", targetNamespace = "http://talvivan.org/client")
			byte[] originalData) throws RemoteException;
	

	/**
	 * This method has no JAX-WS annotations, yet it still belongs to the web service. In an
	 * endpoint interface every public method is published, so it is exposed under the default
	 * operation name checkDocumentSigned. Its parameters get the default element names arg0 and
	 * arg1 instead of originalData and id, and the default namespace applies. It has the same Java
	 * signature as checkOrignalDocumentSigned, but on the wire the two calls are separate
	 * operations with different element names. Adding annotations here changes the message format
	 * that existing clients send.
	 */
	public FirmaInfoTalvivan checkDocumentSigned(byte[] originalData, String id) throws RemoteException;
	
	/**
	 * Devuelve información sobre los parámetros necesarios para construir 
	 * un código QR o una codificación de barras en base a un código de firma (codFirma)
	 * @param codFirma código de la firma
	 * @return información sobre los parámetros necesarios para construir un código QR o una codificación de barras
	 * @throws RemoteException
	 */
	@WebMethod(operationName = "buildInfoQRBarCode", action = "http://talvivan.org/client/buildInfoQRBarCode")
	@WebResult(name = "buildInfoQRBarCodeResult", partName = "response", targetNamespace = "http://talvivan.org/client")
	@RequestWrapper(localName = "buildInfoQRBarCode", targetNamespace = "http://talvivan.org/client")
	@ResponseWrapper(localName = "buildInfoQRBarCodeResponse", targetNamespace = "http://talvivan.org/client")
	public byte[] buildInfoQRBarCode(
		@WebParam(name = "codFirma", targetNamespace = "http://talvivan.org/client")
		String codFirma) throws RemoteException;


	/**
	 * Devuelve el documento custodiado correspondiente al código de firma correspondiente. 
	 * @param codFirma Código de firma.
	 * @return el documento firmado
	 * @throws RemoteException
	 */
	@WebMethod(operationName = "getDocumentoCustodiado", action = "http://talvivan.org/client/getDocumentoCustodiado")
	@WebResult(name = "getDocumentoCustodiadoResult", partName = "response", targetNamespace = "http://talvivan.org/client")
	@RequestWrapper(localName = "getDocumentoCustodiado", targetNamespace = "http://talvivan.org/client")
	@ResponseWrapper(localName = "getDocumentoCustodiadoResponse", targetNamespace = "http://talvivan.org/client")
	public byte[] getDocumentoCustodiado(@WebParam(name = "codFirma", targetNamespace = "http://talvivan.org/client")
			String codFirma) throws RemoteException;

	/**
	 * Fetches a single original document by its id and returns it as a Documento. The argument
	 * travels as idDocument in the client namespace. Documento is the same type that
	 * prepareSignWithPolicy and signByServerWithPolicy take as input.
	 */
	@WebMethod(operationName = "getOriginalDocument", action = "http://talvivan.org/client/getOriginalDocument")
	@WebResult(name = "getOriginalDocumentResult", partName = "response", targetNamespace = "http://talvivan.org/client")
	@RequestWrapper(localName = "getOriginalDocument", targetNamespace = "http://talvivan.org/client")
	@ResponseWrapper(localName = "getOriginalDocumentResponse", targetNamespace = "http://talvivan.org/client")
	public Documento getOriginalDocument(@WebParam(name = "idDocument", targetNamespace = "http://talvivan.org/client")
			String idDocument) throws RemoteException;

	/**
	 * Returns the ids of the original documents linked to a signature code. Under document/literal
	 * wrapping, the list is sent as repeated getOriginalDocumentsIdsResult elements inside the
	 * response wrapper. Each item is a plain string with no further structure at this level.
	 */
	@WebMethod(operationName = "getOriginalDocumentsIds", action = "http://talvivan.org/client/getOriginalDocumentsIds")
	@WebResult(name = "getOriginalDocumentsIdsResult", partName = "response", targetNamespace = "http://talvivan.org/client")
	@RequestWrapper(localName = "getOriginalDocumentsIds", targetNamespace = "http://talvivan.org/client")
	@ResponseWrapper(localName = "getOriginalDocumentsIdsResponse", targetNamespace = "http://talvivan.org/client")
	public List<String> getOriginalDocumentsIds(@WebParam(name = "codFirma", targetNamespace = "http://talvivan.org/client")
			String codFirma) throws RemoteException;

	
	/**
	 * Envía un mensaje de correo firmado por el servidor.
	 * @param subject Asunto del mensaje
	 * @param mailTo destinatario del mensaje.
	 * @param texto texto del mensaje.
	 * @param htmlTexto texto del mensaje en html.
	 * @param alias de la clave que va a firmar este mensaje.
	 * @param password clave del certificado
	 * @return si la operación ha ido bien o no.
	 * @throws RemoteException
	 */
	@WebMethod(operationName = "sendSignMailByServer", action = "http://talvivan.org/client/sendSignMailByServer")
	@WebResult(name = "sendSignMailByServerResult", partName = "response", targetNamespace = "http://talvivan.org/client")
	@RequestWrapper(localName = "sendSignMailByServer", targetNamespace = "http://talvivan.org/client")
	@ResponseWrapper(localName = "sendSignMailByServerResponse", targetNamespace = "http://talvivan.org/client")
	public boolean sendSignMailByServer(@WebParam(name = "subject", targetNamespace = "http://talvivan.org/client")
			String subject, 
			@WebParam(name = "mailTo", targetNamespace = "http://talvivan.org/client")
			String mailTo, 
			@WebParam(name = "texto", targetNamespace = "http://talvivan.org/client")
			String texto,
			@WebParam(name = "htmlTexto", targetNamespace = "http://talvivan.org/client")
			String htmlTexto,
			@WebParam(name = "alias", targetNamespace = "http://talvivan.org/client")
			String alias,
			@WebParam(name = "password", targetNamespace = "http://talvivan.org/client")
			String password) throws RemoteException;

	/**
	 * Permite dar soporte una firma a un usuario genérico, es decir, un usuario sin cuenta en talvivan.
	 * @param codFirma
	 * @param usuarioGenerico
	 * @throws RemoteException
	 */
	@WebMethod(operationName = "enabledFilterUser", action = "http://talvivan.org/client/enabledFilterUser")
	@RequestWrapper(localName = "enabledFilterUser", targetNamespace = "http://talvivan.org/client")
	public void enabledFilterCertificate(@WebParam(name = "codFirma", targetNamespace = "http://talvivan.org/client")
			String codFirma,
			@WebParam(name = "usuarioGenerico", targetNamespace = "http://talvivan.org/client")
			UsuarioGenericoTalvivan usuarioGenerico)
					throws RemoteException;

	
	/**
	 * Returns the document for a signature code as a String, unlike getDocumentoCustodiado, which
	 * returns bytes. As text inside the SOAP body, the content is escaped and re-encoded by the
	 * XML layer. Its exact bytes are therefore not guaranteed to match what was stored. Use a
	 * byte[] return when the exact bytes matter.
	 */
	@WebMethod(operationName = "getXMLDocument", action = "http://talvivan.org/client/getXMLDocument")
	@WebResult(name = "getXMLDocumentResult", partName = "response", targetNamespace = "http://talvivan.org/client")
	@RequestWrapper(localName = "getXMLDocument", targetNamespace = "http://talvivan.org/client")
	@ResponseWrapper(localName = "getXMLDocumentResponse", targetNamespace = "http://talvivan.org/client")
	public String getXMLDocument(
			@WebParam(name = "codFirma", targetNamespace = "http://talvivan.org/client")
			String codFirma) throws RemoteException;
	
	/**
	 * Permite habilitar el multifirma de documentos en una solicitud de firma.
	 * @param idFirma código de la firma. 
	 * @return resultado de la operación.
	 * @throws RemoteException
	 */
	@WebMethod(operationName = "enabledMultiSign", action = "http://talvivan.org/client/enabledMultiSign")
	@WebResult(name = "enabledMultiSignResult", partName = "response", targetNamespace = "http://talvivan.org/client")
	@RequestWrapper(localName = "enabledMultiSign", targetNamespace = "http://talvivan.org/client")
	@ResponseWrapper(localName = "enabledMultiSignResponse", targetNamespace = "http://talvivan.org/client")
	public String enabledMultiSign(@WebParam(name = "idFirma", targetNamespace = "http://talvivan.org/client")
	String idFirma) throws RemoteException;

	/**
	 * Deshabilita la funcionalidad de multifirma.
	 * @param idFirma código de la firma
	 * @throws RemoteException
	 * 
	 */
	@WebMethod(operationName = "disabledMultiSign", action = "http://talvivan.org/client/disabledMultiSign")
	@WebResult(name = "disabledMultiSignResult", partName = "response", targetNamespace = "http://talvivan.org/client")
	@RequestWrapper(localName = "disabledMultiSign", targetNamespace = "http://talvivan.org/client")
	@ResponseWrapper(localName = "disabledMultiSignResponse", targetNamespace = "http://talvivan.org/client")
	public void disabledMultiSign(@WebParam(name = "idFirma", targetNamespace = "http://talvivan.org/client")
			String idFirma) throws RemoteException;
	
	
	/**
	 * Devuelve información sobre la petición de firma asociada al código codFirma.
	 * 
	 * @param codFirma identificador de la petición de firma.
	 * @return información sobre la firma 
	 * @throws RemoteException
	 */
	@WebMethod(operationName = "getSignInfo", action = "http://talvivan.org/client/getSignInfo")
	@WebResult(name = "getSignInfoResult", partName = "response", targetNamespace = "http://talvivan.org/client")
	@RequestWrapper(localName = "getSignInfo", targetNamespace = "http://talvivan.org/client")
	@ResponseWrapper(localName = "getSignInfoResponse", targetNamespace = "http://talvivan.org/client")
	public  FirmaInfoTalvivan getSignInfo(@WebParam(name = "codFirma", targetNamespace = "http://talvivan.org/client")
	String codFirma) throws RemoteException;
	
	
	/**
	 * Agrupa los identificadores indicados en un único identificador.
	 *  
	 * @param ids identificadores que se van a agrupar.
	 * @return identificador resultante.
	 * @throws RemoteException
	 * 
	 */
	@WebMethod(operationName = "resumeLoopId", action = "http://talvivan.org/client/resumeLoopId")
	@WebResult(name = "resumeLoopIdResult",  partName = "response", targetNamespace = "http://talvivan.org/client")
	@RequestWrapper(localName = "resumeLoopId", targetNamespace = "http://talvivan.org/client")
	@ResponseWrapper(localName = "resumeLoopIdResponse", targetNamespace = "http://talvivan.org/client")
	public String resumeLoopId(@WebParam(name = "ids", targetNamespace = "http://talvivan.org/client")
			List<String> ids) throws RemoteException;
	
	
	/**
	 * Takes an XML document as bytes and returns the result as bytes, for a XAdES signature.
	 * byte[] maps to base64Binary in the SOAP body, so the document's bytes and its own encoding
	 * declaration arrive unchanged. An embedded XML string would instead be parsed and
	 * re-serialised by the SOAP layer. Keeping both sides as byte[] is what keeps the signed
	 * content byte for byte. Changing the type to String could alter whitespace or encoding and so
	 * invalidate the signature.
	 */
	@WebMethod(operationName = "xadesAResign", action = "http://talvivan.org/client/resumeLoopId")
	@WebResult(name = "xadesAResignResult",  partName = "response", targetNamespace = "http://talvivan.org/client")
	@RequestWrapper(localName = "xadesAResign", targetNamespace = "http://talvivan.org/client")
	@ResponseWrapper(localName = "xadesAResignResponse", targetNamespace = "http://talvivan.org/client")
	public byte[] xadesAResign(@WebParam(name = "xml", targetNamespace = "http://talvivan.org/client")
			byte[] xml) throws RemoteException;
	
	/**
	 * Comprueba la validez de un documento firmado mediante el {@link TypeFormatSign} especificado
	 * @param documentData documento firmado 
	 * @param typeFormatSign tipo de firma
	 * @return información sobre el documento firmado
	 * @throws RemoteException
	 */
	@WebMethod(operationName = "checkSignedDocumentValidityByFileType", action = "http://talvivan.org/client/checkSignedDocumentValidityByFileType")
	@WebResult(name = "checkSignedDocumentValidityByFileTypeResult", partName = "response", targetNamespace = "http://talvivan.org/client")
	@RequestWrapper(localName = "checkSignedDocumentValidityByFileType", targetNamespace = "http://talvivan.org/client")
	@ResponseWrapper(localName = "checkSignedDocumentValidityByFileTypeResponse", targetNamespace = "http://talvivan.org/client")
	public  FirmaInfoTalvivan checkSignedDocumentValidityByFileType(@WebParam(name = "documentData", targetNamespace = "http://talvivan.org/client")
			byte[] documentData,@WebParam(name = "typeFormatSign", targetNamespace = "http://talvivan.org/client")
			TypeFormatSign typeFormatSign) throws RemoteException;


	/**
	 * Sends a request as raw bytes and returns the reply as raw bytes. Both are carried as
	 * base64Binary, so the interface checks neither content nor structure; any byte array is
	 * accepted at this level. The request element is tsaRequestData and the reply element is
	 * tsaRequestResult.
	 */
	@WebMethod(operationName = "tsaRequest", action = "http://talvivan.org/client/tsaRequest")
	@WebResult(name = "tsaRequestResult",  partName = "response", targetNamespace = "http://talvivan.org/client")
	@RequestWrapper(localName = "tsaRequest", targetNamespace = "http://talvivan.org/client")
	@ResponseWrapper(localName = "tsaRequestResponse", targetNamespace = "http://talvivan.org/client")
	public byte[] tsaRequest(@WebParam(name = "tsaRequestData", targetNamespace = "http://talvivan.org/client")
			byte[] tsaRequestData) throws RemoteException;

	/**
	 * Comprueba la validez de una firma sobre el hash de un documento
	 * @param signedDoc hash firmado
	 * @param hash hash original del documento
	 * @param typeFormatSign tipo de firma
	 * @return información sobre el documento firmado
	 * @throws RemoteException
	 */
	@WebMethod(operationName = "checkSignedHashDocumentValidity", action = "http://talvivan.org/client/checkSignedHashDocumentValidity")
	@WebResult(name = "checkSignedHashDocumentValidityResult", partName = "response", targetNamespace = "http://talvivan.org/client")
	@RequestWrapper(localName = "checkSignedHashDocumentValidity", targetNamespace = "http://talvivan.org/client")
	@ResponseWrapper(localName = "checkSignedHashDocumentValidityResponse", targetNamespace = "http://talvivan.org/client")
	public  FirmaInfoTalvivan checkSignedHashDocumentValidity(@WebParam(name = "signedDoc", targetNamespace = "http://talvivan.org/client")
			byte[] signedDoc,@WebParam(name = "hash", targetNamespace = "http://talvivan.org/client")
			String hash,@WebParam(name = "typeFormatSign", targetNamespace = "http://talvivan.org/client")
			TypeFormatSign typeFormatSign ) throws RemoteException;


	/**
	 * Permite validar una firma de un documento que se encuentra almacenado en talvivan.
	 * @param idSign id de la firma.
	 * @param hash hash original del documento
	 * @param typeFormatSign tipo de firma
	 * @return información con el resultado de la validación del documento.
	 * @throws RemoteException
	 */
	@WebMethod(operationName = "checkSignedHashDocumentValidityById", action = "http://talvivan.org/client/checkSignedHashDocumentValidity")
	@WebResult(name = "checkSignedHashDocumentValidityByIdResult", partName = "response", targetNamespace = "http://talvivan.org/client")
	@RequestWrapper(localName = "checkSignedHashDocumentValidityById", targetNamespace = "http://talvivan.org/client")
	@ResponseWrapper(localName = "checkSignedHashDocumentValidityByIdResponse", targetNamespace = "http://talvivan.org/client")
	public  FirmaInfoTalvivan checkSignedHashDocumentValidityById(@WebParam(name = "idSign", targetNamespace = "http://talvivan.org/client")
			String idSign,@WebParam(name = "hash", targetNamespace = "http://talvivan.org/client")
			String hash,@WebParam(name = "typeFormatSign", targetNamespace = "http://talvivan.org/client")
			TypeFormatSign typeFormatSign ) throws RemoteException;

	@WebMethod(operationName = "checkCertificate", action = "http://talvivan.org/client/3.0/checkCertificate")
	@WebResult(name = "checkCertificateRequestResult", partName = "response", targetNamespace = "http://talvivan.org/client/3.0")
	@RequestWrapper(localName = "checkCertificate", targetNamespace = "http://talvivan.org/client/3.0")
	@ResponseWrapper(localName = "checkCertificateRequestResponse", targetNamespace = "http://talvivan.org/client/3.0")
	public  ValidationInfo checkCertificate(@WebParam(name = "checkCertificateRequestParam", targetNamespace = "http://talvivan.org/client/3.0")
			byte[] checkCertificateRequestParam) throws RemoteException;

}
