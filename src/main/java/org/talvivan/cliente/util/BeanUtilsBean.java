/*
 * Sets a bean property by reflection through its setter, "set" plus the capitalized property name;
 * for example, "nombre" maps to setNombre. How the setter is chosen depends on the value. A null
 * value takes the first public method with that name. A List takes the first one whose first
 * parameter type is an interface. Any other Collection is refused. Other values use a setter whose
 * parameter accepts the value's runtime class. Errors never reach the caller.
 */
package org.talvivan.cliente.util;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.reflect.MethodUtils;

public class BeanUtilsBean {
	
	public static void setProperty(Object bean, String property, Object valor) {
		try{
			String nombreMetodo = "set" + StringUtils.capitalize(property);
			Method metodo = null;
			if(valor==null){
				Method[] metodos = bean.getClass().getMethods();
				for (int i = 0; i < metodos.length; i++) {
					if(metodos[i].getName().equals(nombreMetodo)){
						metodo = metodos[i];
						break;
					}
				}
			}else if(valor instanceof Collection){
				if(valor instanceof List){
					Method[] metodos = bean.getClass().getMethods();
					for (int i = 0; i < metodos.length; i++) {
						if(metodos[i].getName().equals(nombreMetodo)
								&& metodos[i].getParameterTypes().length>0 
								&& metodos[i].getParameterTypes()[0].isInterface()){
							metodo = metodos[i];
							break;
						}
					}
				}else{
					// Thrown for Sets and other non-List collections, then caught and printed
					// below.
					throw new UnsupportedOperationException("metodo no soportado para ." + valor.getClass());
				}
			}else{
				metodo = MethodUtils.getMatchingAccessibleMethod(bean.getClass(), nombreMetodo,
						new Class[] { valor.getClass() });
				if(metodo==null){
					throw new NoSuchMethodException(nombreMetodo);
				}
			}
			
			metodo.invoke(bean,valor);
		}catch(NoSuchMethodException e){
		}catch(Throwable e){
			e.printStackTrace();
		}
	}
}
