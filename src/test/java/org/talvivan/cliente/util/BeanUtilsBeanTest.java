/*
 * Checks that BeanUtilsBean.setProperty finds a setter whose parameter is the primitive form of a
 * boxed value (Long to long) or a supertype of the value (String to Object).
 */
package org.talvivan.cliente.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.beans.PropertyChangeEvent;
import java.util.Date;

import org.junit.jupiter.api.Test;

class BeanUtilsBeanTest {

	@Test
	void aSetterIsFoundForAPrimitiveOrASupertypeOfTheValue() {
		Date fecha = new Date(0);
		BeanUtilsBean.setProperty(fecha, "time", 5000L);
		assertEquals(5000L, fecha.getTime());

		PropertyChangeEvent evento = new PropertyChangeEvent(this, "p", null, null);
		BeanUtilsBean.setProperty(evento, "propagationId", "id-1");
		assertEquals("id-1", evento.getPropagationId());
	}
}
