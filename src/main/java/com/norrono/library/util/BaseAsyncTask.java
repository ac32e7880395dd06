/*
 * Runs one HTTP request off the main thread and delivers the outcome either to an
 * HttpRequestCallback or to a Handler. doInBackground reads params[0] as the mode ("get", "post",
 * "files", or other) and params[1] as a path appended to the base URL. It signs the parameter map,
 * builds headers with getGetHead or getPostHead, and hands off to HttpTool. onPostExecute sorts
 * the returned object by sentinel strings ("404", "500", "IOException", "SocketTimeoutException",
 * "noNetwork") and otherwise parses it as JSON. The context is taken from the current activity at
 * construction and is cast to Activity for screen metrics.
 */
package com.norrono.library.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.norrono.library.ExitApplication;
import com.norrono.library.R;
import com.norrono.library.interfaces.HttpRequestCallback;

import java.util.Map;
import java.util.TreeMap;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

public class BaseAsyncTask extends AsyncTask<String, Integer, Object> {

	/**
	 * Taken from a system property with a fallback; doInBackground appends the path to this field
	 * in place.
	 */
	private String mUrl = System.getProperty(com.norrono.library.network.OkHttpUtil.BASE_URL_PROPERTY, "https://api.example/api/");
	private Map<String, String> mMap;
	private Map<String, String> mFileMap;
	private Handler mHandler;
	private Context mContext;
	private HttpRequestCallback mCallback;

	/**
	 * Handler mode: mCallback stays null, so onPostExecute reports through messages.
	 */
	public BaseAsyncTask(Handler handler, Map<String, String> map) {
		mHandler = handler;
		mMap = map;
		mContext = ExitApplication.getInstance().currentActivity();
	}

	/**
	 * Callback mode: every branch in onPostExecute checks mCallback first, so mHandler is never
	 * touched.
	 */
	public BaseAsyncTask(Map<String, String> map, HttpRequestCallback callBack) {
		mCallback = callBack;
		mMap = map;
		mContext = ExitApplication.getInstance().currentActivity();
	}

	public void setmFileMap(Map<String, String> mFileMap) {
		this.mFileMap = mFileMap;
	}

	@Override
	protected Object doInBackground(String... params) {
		Object result = null;
		try {
			if (Util.isOnline(mContext)) {
				// params[1] is read before any length check, so a call with fewer than two strings
				// goes to the catch and returns null.
				mUrl += params[1];
				if (mMap != null && mMap.size() > 0) {
					// The signature is computed over every entry already present and is then sent
					// with them; the caller's map gains this "sign" entry.
					mMap.put("sign", HttpTool.getMd5Crc(mMap));
				}
				if (params != null && params.length > 0
						&& params[0].equalsIgnoreCase("get")) {
					// This cast needs mMap to be a TreeMap; otherwise the exception is caught and
					// the result stays null.
					mUrl = mUrl + "?" + HttpTool.getMapAppendUrl((TreeMap<String, String>) mMap);
					HttpGet get = getGetHead(mUrl);
					result = HttpTool.getRequest(mContext, mUrl, get);
				} else if (params != null && params.length > 0
						&& params[0].equalsIgnoreCase("post")) {
					HttpPost post = getPostHead(mUrl);
					result = HttpTool.postRequest(mContext, mUrl, mMap, post);
				} else if (params != null && params.length == 4) {
					result = HttpTool.userInfoPostRequest(mContext, params[2],
							params[3], mUrl, mMap);
				} else if (params != null && params.length > 0
						&& params[0].equalsIgnoreCase("files")) {
					HttpPost post = getPostHead(mUrl);
					result = HttpTool.postRequest(mContext, mFileMap, mMap, post);
				} else {
					// The fallback form needs at least three strings, since params[2] is passed
					// on.
					HttpPost post = getPostHead(mUrl);
					result = HttpTool.postRequest(mContext, params[2], "face",
							mUrl, mMap, post);
				}
			} else {
				// A sentinel string that onPostExecute recognises.
				result = "noNetwork";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		try {
			Message message = Message.obtain();
			// A non-null result that is neither a timeout nor "noNetwork" goes into this block;
			// the other two sentinels get their own branches below.
			if (result != null
					&& !result.toString().equalsIgnoreCase(
							"SocketTimeoutException")
					&& !result.toString().equalsIgnoreCase("noNetwork")) {
				try {
					String jsonStr = result.toString();
					if (jsonStr.equalsIgnoreCase("404")) {
						if (mCallback != null) {
							mCallback.onRequestFail(mContext
									.getString(R.string.server404Error),
									Constant.FAIL004);
						}
						return;
					} else if (jsonStr.equalsIgnoreCase("500")) {
						if (mCallback != null) {
							mCallback.onRequestFail(mContext
									.getString(R.string.server500Error),
									Constant.FAIL004);
						}
						return;
					} else if (jsonStr.equals("IOException")) {
						if (mCallback != null) {
							String connecteMsg = mContext.getResources()
									.getString(
											R.string.network_connect_refused);
							mCallback.onRequestFail(connecteMsg,
									Constant.FAIL004);
						}
						return;
					}
					// Example: {"code":1,"data":{"a":1}} calls onRequestSuccess with "{"a":1}".
					// {"code":3,"info":"x"} calls onRequestFail("x", 3). A code of 1 without
					// "data" reports nothing.
					JSONObject jObj = new JSONObject(jsonStr);
					if (jObj.has("code")) {
						if (jObj.getInt("code") == 1) {
							if (jObj.has("data")) {
								Object res = jObj.get("data");
								if (mCallback != null) {
									mCallback.onRequestSuccess(res.toString());
								} else {
									// Handler mode sends the whole raw response, not just "data".
									message.obj = result;
									message.what = Constant.HANDLER_SUCCESS;
									mHandler.sendMessage(message);
								}
							}
						} else {
							if (jObj.has("info")) {
								String info = jObj.getString("info");
								int code = jObj.getInt("code");
								if (mCallback != null) {
									mCallback.onRequestFail(info, code);
								} else {
									// Handler mode also uses HANDLER_SUCCESS for a non-1 code that
									// has "info", so the receiver must inspect the code itself.
									message.obj = result;
									message.what = Constant.HANDLER_SUCCESS;
									mHandler.sendMessage(message);
								}
							} else {
								// With neither a code of 1 nor "info", only callback mode is
								// notified; handler mode gets no message.
								if (mCallback != null) {
									Util.postCatched(Constant.CRASH_USERKEY
											+ Util.getString(result));
									mCallback.onRequestFail(
											mContext.getString(R.string.toast_error),
											Constant.FAIL001);

								}
							}
						}
					} else {
						if (mCallback != null) {
							Util.postCatched(Constant.CRASH_USERKEY
									+ Util.getString(result));
							mCallback.onRequestFail(
									mContext.getString(R.string.data_format_error),
									Constant.FAIL002);

						}
					}
				} catch (Exception e) {
					// Text that is not valid JSON is reported as FAIL003, with the raw response
					// appended to the message.
					if (mCallback != null) {
						Util.postCatched(Constant.CRASH_USERKEY
								+ Util.getString(result));
						mCallback.onRequestFail(
								mContext.getString(R.string.data_structure_analysis_error)
										+ result.toString(), Constant.FAIL003);
					}
				}

			} else if (result != null
					&& result.toString().equalsIgnoreCase("SocketTimeoutException")) {
				if (mCallback != null) {
					mCallback.onRequestFail(mContext.getString(R.string.connecteError),
							Constant.FAIL002);
				}
			} else if (result != null
					&& result.toString().equalsIgnoreCase("noNetwork")) {
				if (mCallback != null) {
					mCallback.onRequestFail(mContext.getString(R.string.no_network),
							Constant.FAIL002);
				}
			} else {
				// Every non-null result matches one of the three branches above, so this one runs
				// only for null. Both inner null checks then fail, and the callback always gets
				// data_structure_error.
				if (mCallback != null) {
					if (result != null
							&& !result.toString().equalsIgnoreCase("noNetwork")) {
						mCallback.onRequestFail(
								mContext.getString(R.string.no_network),
								Constant.FAIL004);
					} else if (result != null
							&& !result.toString().equalsIgnoreCase(
									"SocketTimeoutException")) {
						mCallback.onRequestFail(
								mContext.getString(R.string.connecteError),
								Constant.FAIL004);
					} else {
						mCallback.onRequestFail(
								mContext.getString(R.string.data_structure_error),
								Constant.FAIL004);
					}
					Util.postCatched(Constant.CRASH_USERKEY + mUrl
							+ Util.getString(result));
				} else {
					message.what = HttpValue.FAIL;
					message.obj = result;
					mHandler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any exception while building the headers returns null, which is then passed to HttpTool.
	 * mContext must be an Activity for getWindowsInfo.
	 */
	private HttpPost getPostHead(String url) {
		HttpPost post = null;
		try {
			post = new HttpPost(url);
			if (mMap != null && mMap.containsKey("token")) {
				post.addHeader("TOKEN", mMap.get("token"));
			}
			post.addHeader("VERSIONNAME", Util.getVersionName(mContext));
			post.addHeader(
					"CHANNEL",
					Util.getAppMetaData(mContext,
							"UMENG_CHANNEL"));
			post.addHeader("VERSIONCODE", Util.getVersionCode(mContext));
			post.addHeader("MODEL", android.os.Build.MODEL);
			post.addHeader("SYSTEM", "" + android.os.Build.VERSION.SDK_INT);
			DisplayMetrics info = Util.getWindowsInfo((Activity) mContext);
			post.addHeader("SCREEN", info.widthPixels + "_" + info.heightPixels);
			// The POST DEVICE header uses Util.getDevice, whereas getGetHead sends Build.DEVICE.
			String deviceId = Util.getDevice(mContext);
			if (TextUtils.isEmpty(deviceId)) {
			}
			post.addHeader("DEVICE", deviceId);
			post.addHeader("SDK-ID", "10001");
			post.addHeader("PLATFORM", "android");
			// Lazily loads the static MRDSIGN from shared preferences once it is empty; after that
			// the cached value is reused by every task.
			if (TextUtils.isEmpty(Constant.MRDSIGN)) {
				Constant.MRDSIGN = SharePreUtil.getString(mContext,
						Constant.MRDSIGN_TAG, Constant.MRDSIGN_KEY);
			}
			post.addHeader("MRDSIGN", Constant.MRDSIGN);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		return post;
	}

	private HttpGet getGetHead(String url) {
		HttpGet get = null;
		try {
			get = new HttpGet(url);
			if (mMap != null && mMap.containsKey("token")) {
				get.addHeader("TOKEN", mMap.get("token"));
			}
			get.addHeader("VERSIONNAME", Util.getVersionName(mContext));
			get.addHeader("VERSIONCODE", Util.getVersionCode(mContext));
			get.addHeader(
					"CHANNEL",
					Util.getAppMetaData(mContext,
							"UMENG_CHANNEL"));
			get.addHeader("MODEL", android.os.Build.MODEL);
			get.addHeader("SYSTEM", "" + android.os.Build.VERSION.SDK_INT);
			DisplayMetrics info = Util.getWindowsInfo((Activity) mContext);
			get.addHeader("SCREEN", info.widthPixels + "_" + info.heightPixels);
			get.addHeader("DEVICE", android.os.Build.DEVICE);
			get.addHeader("SDK-ID", "10001");
			get.addHeader("PLATFORM", "android");
			if (TextUtils.isEmpty(Constant.MRDSIGN)) {
				Constant.MRDSIGN = SharePreUtil.getString(mContext,
						Constant.MRDSIGN_TAG, Constant.MRDSIGN_KEY);
			}
			get.addHeader("MRDSIGN", Constant.MRDSIGN);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		return get;
	}
}
