/*
 * Wraps an org.json array so callers see only this package's types: the index getters turn
 * org.json's unchecked exception into the checked JSONException, and nested objects and arrays
 * come back wrapped again.
 */
package org.talvivan.cliente.json;

/**
 * Array JSON del cliente; el trabajo lo hace {@link org.json.JSONArray}.
 */
public class JSONArray {

	private final org.json.JSONArray json;

	JSONArray(org.json.JSONArray json) {
		this.json = json;
	}

	public int length() {
		return json.length();
	}

	public String getString(int index) throws JSONException {
		try {
			return json.getString(index);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public JSONObject getJSONObject(int index) throws JSONException {
		try {
			return new JSONObject(json.getJSONObject(index));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	/**
	 * Returns null, not an exception, when the slot is absent or is not an array.
	 */
	public JSONArray optJSONArray(int index) {
		org.json.JSONArray array = json.optJSONArray(index);
		return array == null ? null : new JSONArray(array);
	}

	public String optString(int index) {
		return json.optString(index);
	}
}
