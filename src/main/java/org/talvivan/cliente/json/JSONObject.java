package org.talvivan.cliente.json;

/**
 * Objeto JSON del cliente; el trabajo lo hace {@link org.json.JSONObject}.
 */
public class JSONObject {

	private final org.json.JSONObject json;

	/**
	 * Lee el texto JSON de un objeto.
	 */
	public JSONObject(String source) throws JSONException {
		try {
			// Any text that is not a JSON object fails here as JSONException.
			json = new org.json.JSONObject(source);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	/**
	 * Construye el objeto a partir de los getters del bean.
	 */
	public JSONObject(Object bean) {
		// Each public getter becomes a key, e.g. getNumberUserId() gives numberUserId.
		json = new org.json.JSONObject(bean);
	}

	JSONObject(org.json.JSONObject json) {
		this.json = json;
	}

	public boolean has(String key) {
		return json.has(key);
	}

	/**
	 * Valor de la clave; un objeto se devuelve como {@link JSONObject} de este paquete.
	 */
	public Object get(String key) throws JSONException {
		try {
			Object value = json.get(key);
			// Nested objects are wrapped so callers keep this package's type. Arrays and plain
			// values come back as the library gives them.
			return value instanceof org.json.JSONObject ? new JSONObject((org.json.JSONObject) value) : value;
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public JSONObject getJSONObject(String key) throws JSONException {
		try {
			return new JSONObject(json.getJSONObject(key));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public JSONArray getJSONArray(String key) throws JSONException {
		try {
			return new JSONArray(json.getJSONArray(key));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public JSONArray optJSONArray(String key) {
		org.json.JSONArray array = json.optJSONArray(key);
		return array == null ? null : new JSONArray(array);
	}

	/**
	 * A missing key reads as an empty string, not null. In optBoolean a missing key reads as
	 * false.
	 */
	public String optString(String key) {
		return json.optString(key);
	}

	public boolean optBoolean(String key) {
		return json.optBoolean(key);
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
