/*
 * Starts BaseAsyncTask requests in callback mode. Entities are flattened by serialising them to
 * JSON with Gson and turning that into a map through JsonConvertor. Each method passes a mode and
 * a path to execute. A null entity or map starts nothing, and the callback is never called.
 */
package com.norrono.library.util;

import com.google.gson.Gson;
import com.norrono.library.entity.HttpParamsEntity;
import com.norrono.library.interfaces.HttpRequestCallback;

import java.util.Map;

public class HttpRequest {

	private static Gson gson = new Gson();

	public static void requestHttpParams(HttpParamsEntity entity, String path,
			HttpRequestCallback callback) {
		if (entity != null) {
			// The GET method needs this map to be a TreeMap, because BaseAsyncTask casts it before
			// building the query string.
			Map<String, String> tempMap = JsonConvertor.getTreeMap(gson
					.toJson(entity));
			BaseAsyncTask task = new BaseAsyncTask(tempMap, callback);
			task.execute("post", path);
		}
	}

	public static void requestHttpParamsGet(HttpParamsEntity entity, String path,
			HttpRequestCallback callback) {
		if (entity != null) {
			Map<String, String> tempMap = JsonConvertor.getTreeMap(gson
					.toJson(entity));
			BaseAsyncTask task = new BaseAsyncTask(tempMap, callback);
			task.execute("get", path);
		}
	}

	public static void requestHttpParams(HttpParamsEntity entity,
			Map<String, String> fileMap, String path,
			HttpRequestCallback callback) {
		if (entity != null) {
			Map<String, String> tempMap = JsonConvertor.getTreeMap(gson
					.toJson(entity));
			BaseAsyncTask task = new BaseAsyncTask(tempMap, callback);
			task.setmFileMap(fileMap);
			// "files" makes BaseAsyncTask post mFileMap together with the parameters.
			task.execute("files", path);
		}
	}

	/**
	 * The raw map is used as given, with no JSON conversion, and it gains a "sign" entry once the
	 * request runs.
	 */
	public static void requestHttpParams(Map tempMap, String path,
			HttpRequestCallback callback) {
		if (tempMap != null) {
			BaseAsyncTask task = new BaseAsyncTask(tempMap, callback);
			task.execute("post", path);
		}
	}
}
