/*
 * Checks a signing Policy against the document before signing. If no previous format is set, it
 * changes nothing. Otherwise it accepts only an upgrade from XADES_XL_ENVELOPED to
 * XADES_A_ENVELOPED. That upgrade needs the document's temporary value to be an InputStream, from
 * which XadesADetachedResignUtil builds the archive timestamp field.
 */
package org.talvivan.cliente.util;

import java.io.InputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.talvivan.cliente.firma.Policy;
import org.talvivan.cliente.firma.TypeFormatSign;
import org.talvivan.cliente.vo.Documento;

public class PolicyValidator {

	private static Log log = LogFactory.getLog(PolicyValidator.class);


	public static void validateAndComplete(Policy policy, Documento documento) throws Exception {

		if (policy.getPreviousTypeFormatSign() != null) {
			if (policy.getPreviousTypeFormatSign() != TypeFormatSign.XADES_XL_ENVELOPED
					|| policy.getTypeFormatSign() != TypeFormatSign.XADES_A_ENVELOPED) {

				log.error("No se puede preparar la firma.");
				throw new UnsupportedOperationException("Not implemented. Only avalible for XADES_XL to XADES_A");
			} else {
				// instanceof is false for null, so a missing temporary value also fails here.
				if (!(documento.getTemp() instanceof InputStream)) {
					log.error("Temporal InputStream not retrieved");
					throw new UnsupportedOperationException("You need to pass a valid InputStream");
				}
				XadesADetachedResignUtil.buildArchiveTimeStampField(policy, documento);

				// The temporary stream is detached from the document after the timestamp field is
				// built.
				documento.setTemp(null);

			}

		}
	}

}
