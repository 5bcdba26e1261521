/*
 * Declares one lookup that maps a handle string to an application id string.
 */
package org.talvivan.cliente.util;

public interface AppIDServer {

	public String getAppIdFormHandle(String handle);
}
