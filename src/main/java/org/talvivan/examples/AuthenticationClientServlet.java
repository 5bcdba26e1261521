package org.talvivan.examples;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.talvivan.cliente.TalvivanClient;
import org.talvivan.cliente.TalvivanClientFactory;
import org.talvivan.cliente.exception.CodigoError;
import org.talvivan.cliente.exception.InternalException;
import org.talvivan.cliente.util.ConfigUtil;
import org.talvivan.cliente.vo.UsuarioGenericoTalvivan;

/*
 * El servlet se utiliza para procesar la autenticacion con la pasarela de talvivan. 
 * Nota: Si no hay sesion y no es una respuesta de autenticacion, se trata como una peticion 
 *        de validacion del Relying Party Discovery (yadis). 
 */
public class AuthenticationClientServlet extends HttpServlet {

    /**
     * Both paths are relative, so redirects resolve against the servlet's request URL.
     */
    private static final String URI_OK = "autenticacion/resultado.jsf";
    private static final String URI_ERROR = "autenticacion/error.jsf";
    
    private static final long serialVersionUID = 1L;

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp)
    throws ServletException, IOException {
        // GET and POST are handled identically, so the gateway may return by either method.
        doService(req, resp);
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp)
    throws ServletException, IOException {
        doService(req, resp);
    }

    /**
     * Realiza el proceso de autenticación con talvivan. 
     * Obtiene el cliente de talvivan a partir de la factoría, inicia la
     * autenticacion o procesa su resultado.
     *
     * @param request es el objeto HttpServletRequest request
     * @param response es el objeto HttpServletResponse response
     * @throws ServletException Si ocurre un error al ejecutar el servlet.
     * @throws IOException Si ocurre un error de entrada/salida
     */
    protected void doService(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {

        // Obtiene una referencia al cliente de talvivan
        TalvivanClient cliente = TalvivanClientFactory.getInstance();

        // Comprueba si hay sesion
        if (!request.isRequestedSessionIdValid()) {
            // Comprueba si es una respuesta de autenticacion
            if (!cliente.isResponseAuthentication(request)) {
                // se trata como la invocacion de Relying Party Discovery
                log("No hay sessión, consideramos que es una petición yadis. " +
                        "Se requiere que la validación Relying Party Discovery");
                // No session is created here, so a discovery request gets only the 401 status and
                // leaves no server-side state behind.
                response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
            } else {
                // An authentication response without a valid session means the session that
                // started the authentication is gone, so getSession() creates a new one only to
                // carry the error to the error page.
                request.getSession().setAttribute("error", CodigoError.ERROR_RETORNO_COMUNICACION.getMensaje());
                request.getSession().setAttribute("codError", CodigoError.ERROR_RETORNO_COMUNICACION);
                response.sendRedirect(URI_ERROR);
            }
        } else {
            // An established session either starts a new authentication or consumes the returned
            // response.
            try {
                // Comprueba si es una respuesta de autenticacion
                if (!cliente.isResponseAuthentication(request)) {
                    // inicia operación Autenticación simple
                    cliente.autenticar(request, response);
                } else {
                    // procesa el resultado de la operación autenticacion
                    Map<String, String> result = cliente
                            .processResponseAuthentication(request, response);

                    // La operación {@code digest()}, convierte el conjunto de 
                    // parametros devueltos por Talvivan en un objeto Java {@link UsuarioGenericoTalvivan}
                    UsuarioGenericoTalvivan usuario = cliente.digest(result);

                    // renueva el id de la sesion, guarda el usuario en ella y redirige a la pagina de resultado
                    request.changeSessionId();
                    request.getSession().setAttribute("usuario", usuario);
                    response.sendRedirect(URI_OK);
                }
            } catch (InternalException e) {
                // Los errores del cliente llegan como InternalException
                log(e.getMessage());
                // Only InternalException becomes an error page; any other exception from the
                // client propagates to the container.
                request.getSession().setAttribute("error", e.getMessage());
                request.getSession().setAttribute("codError", e.getCodigoError());
                response.sendRedirect(URI_ERROR);
            }
        }
    }

    @Override
    public void init() throws ServletException {
        super.init();
        // Inicializa la factoria del cliente con la configuracion leida
        Properties propertiesConfig = ConfigUtil.getInstance().readConfigPropertes();
        // This must complete before any request, because doService takes the client from this
        // factory on every call.
        TalvivanClientFactory.init(propertiesConfig);
    }
}
