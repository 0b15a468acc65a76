/*
 * Parses a server response object with code, v and data keys into fields that callers read through
 * getters. decode sorts the data value by its JSON type into jsonObject, jsonArray or the string
 * data, while decodeString keeps data as text whatever its type. getMappedValue is a static helper
 * for reading an optional key.
 */
package com.zenlavio.sky.tools;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONMsg {
	public static final int ERROR_CODE_SUCC = 0;

    public static final String RESPONSE_CODE = "code";            //响应码
    public static final String RESPONSE_MSG = "v";                //响应结果
    public static final String RESPONSE_DATA = "data";          //响应数据

	
	/**
	 * Holds -1 until a decode reads a code; decodeString also resets it to -1 on a null response.
	 */
	private int code = -1;
	
	private String msg;
	
	private String data;
	
	private JSONObject jsonObject;
	
	private JSONArray jsonArray;
	
	private int stateCode;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public JSONObject getJsonObject() {
		return jsonObject;
	}

	public void setJsonObject(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}

	public JSONArray getJsonArray() {
		return jsonArray;
	}

	public void setJsonArray(JSONArray jsonArray) {
		this.jsonArray = jsonArray;
	}

	public int getStateCode() {
		return stateCode;
	}

	public void setStateCode(int stateCode) {
		this.stateCode = stateCode;
	}
	
	
	/**
	 * A null response returns -1 and leaves every field unchanged; otherwise the method returns 0
	 * and the caller reads the outcome from getCode. A missing code key throws JSONException.
	 * Fields absent from this response keep the values from any earlier decode.
	 */
	public int decode(JSONObject response) throws JSONException {
		if (response == null) {
			return -1;
		}
		Log.d(JSONMsg.class.getSimpleName() , "response data:" + response.toString());
		code = response.getInt(RESPONSE_CODE);
		if (response.has(RESPONSE_MSG)) {
			msg = response.getString(RESPONSE_MSG);
		}
		
		// Values equal to the strings "null", "" or "[]" leave all data fields untouched. Integers
		// and booleans become text, so 5 becomes "5" and true becomes "true"; other number types,
		// such as Long or Double, match no branch and are not stored.
		if (response.has(RESPONSE_DATA)
				&& !response.get(RESPONSE_DATA).equals("null")
				&& !response.get(RESPONSE_DATA).equals("")
				&& !response.get(RESPONSE_DATA).equals("[]")) {
			if (response.get(RESPONSE_DATA) instanceof JSONObject) {
				jsonObject = response.getJSONObject(RESPONSE_DATA);
			} else if (response.get(RESPONSE_DATA) instanceof JSONArray) {
				jsonArray = response.getJSONArray(RESPONSE_DATA);
			} else if(response.get(RESPONSE_DATA) instanceof String){
				data = response.getString(RESPONSE_DATA);
			} else if(response.get(RESPONSE_DATA) instanceof Integer){
				data = response.getString(RESPONSE_DATA);
			}  else if (response.get(RESPONSE_DATA) instanceof Boolean) {
				data = response.getString(RESPONSE_DATA);
			} 
		}
		return 0;
	}
	
	
	public void decodeString(JSONObject response) throws JSONException {
		if (response == null) {
			code = -1;
			return;
		}
		Log.d(JSONMsg.class.getSimpleName() , "response data:" + response.toString());
		code = response.getInt(RESPONSE_CODE);
		if (response.has(RESPONSE_MSG)) {
			msg = response.getString(RESPONSE_MSG);
		}
		if (response.has(RESPONSE_DATA)) {
			// getString turns any value into text, so an object or array is stored as its JSON
			// string.
			data = response.getString(RESPONSE_DATA);
		}
	}
	
	
	public static Object getMappedValue(JSONObject obj, String key) throws JSONException {
		Object value = null;
		// Returns null for a null obj, a missing key or an explicit JSON null, so callers cannot
		// tell these cases apart.
		if (obj != null && obj.has(key) && !obj.isNull(key)) {
			value = obj.get(key);
		}
		return value;
	}
	
}
