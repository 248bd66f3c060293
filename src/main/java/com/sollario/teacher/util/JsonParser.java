package com.sollario.teacher.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * JSON to model objects and back with Gson. Text that is not JSON of that shape gives null.
 */
public class JsonParser {

	private static final Gson GSON = new Gson();

	public static <T> T fromJsonObject(String json, Class<T> type) {
		try {
			return GSON.fromJson(json, type);
		} catch (JsonParseException e) {
			return null;
		}
	}

	public static String toJsonObject(Object object) {
		return GSON.toJson(object);
	}
}
