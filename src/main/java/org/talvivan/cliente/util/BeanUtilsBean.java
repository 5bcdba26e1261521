package org.talvivan.cliente.util;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.ClassUtils;
import org.apache.commons.lang.StringUtils;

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
					throw new UnsupportedOperationException("metodo no soportado para ." + valor.getClass());
				}
			}else{
				Method[] metodos = bean.getClass().getMethods();
				for (int i = 0; i < metodos.length; i++) {
					if(metodos[i].getName().equals(nombreMetodo)
							&& metodos[i].getParameterTypes().length==1
							&& ClassUtils.isAssignable(valor.getClass(), metodos[i].getParameterTypes()[0], true)){
						metodo = metodos[i];
						break;
					}
				}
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
