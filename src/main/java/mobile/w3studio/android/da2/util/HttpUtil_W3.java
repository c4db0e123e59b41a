/*
 * Sends HTTP requests to endpoints whose addresses and header names are read from a properties
 * resource when the class loads. Every request is tagged with user and device values kept in
 * shared static fields. initialUserids and initialPhoneInfo fill those values, so calling them
 * before getStringFromURL keeps the headers from carrying empty strings. The update helpers call
 * the update endpoint through getStringFromURL and parse replies of the form success:value. The
 * remaining methods are independent helpers for network state, the installed version and drawable
 * conversion.
 */
package mobile.w3studio.android.da2.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Properties;

public class HttpUtil_W3 {
	public static String Tag = "HttpUtil_W3";
	public static String Adv_Str = ""; // 随机的广告内容
	public static String sinaUrl = "";

	public static String GET_METHOD = "GET";
	public static String POST_METHOD = "POST";

	// 请求地址
	public static String baseAddr = "";
	public static String searchAddr = "";
	public static String updateAddr = "";
	public static String regAddr = "";
	public static String calculatorAddr = "";
	public static String feedbackAddr = "";
	public static String feedbackEmail = "";
	public static String feedbackContent = "";
	public static String httpLocalAddr = "";
	public static String httpLocalAdvPara = "";
	public static String httpLocalreplaceStr = "";

	// 默认的手机属性的KEY
	public static String defaultPhoneNum = "";
	/**
	 * Together with defaultPhoneNum, these are header names read from the properties;
	 * getStringFromURL pairs each with the _entity field of the same stem.
	 */
	public static String defaultPhoneSystem = "";
	public static String defaultPhoneIMEI = "";
	public static String defaultPhoneDevice = "";
	public static String defaultPhoneResolution = "";
	public static String defaultPhoneBrand = "";
	// 默认的手机属性的Value
	public static String defaultPhoneNum_entity = "";
	/**
	 * Filled by initialPhoneInfo and empty strings until it runs.
	 */
	public static String defaultPhoneSystem_entity = "";
	public static String defaultPhoneIMEI_entity = "";
	public static String defaultPhoneDevice_entity = "";
	public static String defaultPhoneResolution_entity = "";
	public static String defaultPhoneBrand_entity = "";

	// 请求编码
	public static String sendEncode = "UTF-8";

	// 默认还是用userid的key
	public static String userid = "userid";
	/**
	 * Unlike the device header names, these two keys are fixed in code rather than read from the
	 * properties.
	 */
	public static String useridMixed = "useridMixed";

	public static String userid_entity = "";
	public static String useridMixed_entity = "";

	private static boolean isInistialedUserid = false; // 是否已经初始化ｕｓｅｒｉｄ

	// 键名
	public static String NEW_CALCULATOR_PARENT = "new";
	public static String NEED_REG_KEY = "needReg";
	public static String NEED_REG_VALUE = "true";
	/**
	 * Result codes of getNewestVersionInfo: the server has a newer version, no update is needed,
	 * or any failure.
	 */
	public static String UPDATE_NEED_ED = "update_need_ed";
	public static String UPDATE_NEED_UN = "update_need_un";
	public static String UPDATE_FAIL = "update_fail";

	static {
		// If the resource cannot be opened or read, the exception is printed and every address and
		// header-name field keeps its empty-string default. A key absent from the file sets its
		// field to null.
		try {

			// 加载ｐｒｏｐｒｅｔｙｉｅｓ
			Properties props = new Properties();
			props.load(HttpUtil_W3.class.getResourceAsStream("/assets/url.props"));

			// 加载广告地址
			sinaUrl = props.getProperty("sinaUrl");

			// 加载 baseAddr URL
			baseAddr = props.getProperty("baseAddr");
			// 加载 search URL
			searchAddr = props.getProperty("searchAddr");
			// 加载 update URL
			updateAddr = props.getProperty("updateAddr");
			// 加载 reg URL
			regAddr = props.getProperty("regAddr");
			// 加载 calculator URL
			calculatorAddr = props.getProperty("calculatorAddr");
			// 加载 feedback URL
			feedbackAddr = props.getProperty("feedbackAddr");
			// 加载 feedbackEmail
			feedbackEmail = props.getProperty("feedbackEmail");
			// 加载 feedbackContent
			feedbackContent = props.getProperty("feedbackContent");
			// 加载 httpLocalAddr
			httpLocalAddr = props.getProperty("httpLocalAddr");
			// 加载 httpLocalAdvPara
			httpLocalAdvPara = props.getProperty("httpLocalAdvPara");
			// 加载 httpLocalreplaceStr
			httpLocalreplaceStr = props.getProperty("httpLocalreplaceStr");

			// 加载默认的硬件信息KEY
			defaultPhoneNum = props.getProperty("defaultPhoneNum");
			defaultPhoneSystem = props.getProperty("defaultPhoneSystem");
			defaultPhoneIMEI = props.getProperty("defaultPhoneIMEI");
			defaultPhoneDevice = props.getProperty("defaultPhoneDevice");
			defaultPhoneResolution = props
					.getProperty("defaultPhoneResolution");
			defaultPhoneBrand = props.getProperty("defaultPhoneBrand");

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static boolean isInistialedUserids() {
		return isInistialedUserid;
	}

	/**
	 * Rejects the call and leaves all state untouched when either id is null or empty. Otherwise
	 * it stores the plain userid and the CodeUtil_W3.EncodeString form of the mixed id, and
	 * getStringFromURL sends both on every later request. A second call overwrites both values.
	 */
	public static boolean initialUserids(String useridStr,
			String useridMixedStr) {
		if (useridStr == null || useridMixedStr == null
				|| useridStr.equalsIgnoreCase("")
				|| useridMixedStr.equalsIgnoreCase("")) {
			return false;
		} else {
			HttpUtil_W3.userid_entity = useridStr;
			HttpUtil_W3.useridMixed_entity = CodeUtil_W3
					.EncodeString(useridMixedStr);
			HttpUtil_W3.isInistialedUserid = true;
			return HttpUtil_W3.isInistialedUserid;
		}
	}

	/**
	 * Fields are assigned one after another, so if a call throws, the fields set before it keep
	 * their new values and the later ones keep their old ones. The exception is only printed.
	 */
	public static void initialPhoneInfo(Activity activity) {
		try {
			TelephonyManager tm = (TelephonyManager) activity
					.getSystemService(Context.TELEPHONY_SERVICE);
			DisplayMetrics dm = new DisplayMetrics();

			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

			HttpUtil_W3.defaultPhoneNum_entity = tm.getLine1Number(); // 获取本机号码
			HttpUtil_W3.defaultPhoneSystem_entity = Build.VERSION.RELEASE; // 获取系统版本
			HttpUtil_W3.defaultPhoneIMEI_entity = tm.getDeviceId(); // 获取IMEI
			HttpUtil_W3.defaultPhoneDevice_entity = Build.DEVICE; // 获取设备
			// For example, 480 and 800 give 480*800.
			HttpUtil_W3.defaultPhoneResolution_entity = String.valueOf(dm.widthPixels)
					+ "*" + String.valueOf(dm.heightPixels); // 获取分辨率
			HttpUtil_W3.defaultPhoneBrand_entity = Build.BRAND; // 获取品牌
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 返回jsonstr的测试方法
	public static String getStringFromUrlTest() {
		// Returns a fixed JSON sample shaped like a product reply, without any network access.
		return "{\"status\":\"success\",\"errMsg\":\"\",\"serverDate\":\"2011-07-15 14:48:32.609\",\"resp\":[{\"id\":1,\"ingredients\":\"\u7f8a\u5976,\u725b\u5976,\u5c0f\u9ea6,\u82b1\u751f,\u5976\u916a,\u5851\u5316\u5242,\u7f8a\u5976,\u82b1\u751f,\u5976\u916a,\u5851\u5316\u5242,\u7f8a\u5976,\u82b1\u751f,\u5976\u916a,\u5851\u5316\u5242,\u7f8a\u5976,\u82b1\u751f,\u5976\u916a,\u5851\u5316\u5242,\u7f8a\u5976,\u82b1\u751f,\u5976\u916a,\u5851\u5316\u5242,\u7f8a\u5976,\u82b1\u751f,\u5976\u916a,\u5851\u5316\u5242,\u7f8a\u5976,\u82b1\u751f,\u5976\u916a,\u5851\u5316\u5242,\u7f8a\u5976,\u82b1\u751f,\u5976\u916a,\u5851\u5316\u5242,\u6210\u4efd\",\"thumList\":[{\"id\":\"123\",\"imgUrl\":\"http://10.1.30.164:8400/test.jpg\",\"photo\":\"\",\"thumb\":\"\",\"productId\":\"123213\"}],\"dangerousSubstances\":\"\u5851\u5316\u5242@@1@@\u542b\u6709\u5927\u91cf\u5851\u5316\u5242##\u5976\u916a@@3@@\u542b\u6709\u5976\u916a\",\"manufacturer\":\"\u5546\u751f\u4ea7\u5546\u751f\u4ea7\u5546\u751f\u4ea7\u5546\u751f\u4ea7\u5546\u751f\u4ea7\u5382\u5546\u751f\u4ea7\u5382\u5546\u751f\u4ea7\u5382\",\"barcode\":\"12341234123412341234\",\"additives\":\"\u6dfb\u52a0\u5242\",\"foodName\":\"\u5c0f\u9992\u5934\u5c0f\u9992\u5934\u5c0f\u9992\u5934\u5c0f\u9992\u5934\u5c0f\u9992\u5934\u5c0f\u9992\u5934\u5c0f\u9992\u5934\u5c0f\u9992\",\"typeId\":1},{\"id\":1,\"ingredients\":\"\u5976\u6cb9,\u699b\u5b50,\u82b1\u751f,\u6210\u4efd\",\"thumList\":[{\"id\":\"123\",\"imgUrl\":\"http://10.1.30.102/bookmark.png\",\"photo\":\"\",\"thumb\":\"\",\"productId\":\"123213\"}],\"dangerousSubstances\":\"\",\"manufacturer\":\"\u751f\u4ea7\u5382\u5546\",\"barcode\":\"45678\",\"additives\":\"\u6dfb\u52a0\u5242\",\"foodName\":\"\u5965\u5229\u5965\u53cc\u5fc3\u8106\",\"typeId\":1}]}";
	}

	/**
	 * True only for an active Wi-Fi or mobile network that reports itself connected. No active
	 * network, or any other type, gives false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo == null) {
			return false;
		} else {
			// 检查网络类型是否移动
			int netType = mNetworkInfo.getType();
			if (netType == ConnectivityManager.TYPE_WIFI) {
				return mNetworkInfo.isConnected();
			} else if (netType == ConnectivityManager.TYPE_MOBILE) {
				return mNetworkInfo.isConnected();
			} else {
				return false;
			}
		}
	}

	/**
	 * 获取本地版本信息
	 * 
	 * @param context
	 * @return
	 */
	public static String getLocalVersionInfo(Context context) {
		// The empty initial value is always replaced, either by versionName or by a fixed error
		// message when the package lookup fails.
		String version = "";

		PackageManager pm = context.getPackageManager();
		PackageInfo pInfo;
		try {
			pInfo = pm.getPackageInfo(context.getPackageName(), 0);
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();

			version = "出错了！无法识别当前版本，请稍后再试。";
		}
		return version;
	}

	/**
	 * 获取最新版本的信息
	 * 
	 * @param context
	 * @return
	 */
	public static String getNewestVersionInfo(Context context) {
		// Compares the installed versionCode with the number in the server reply. For success:5
		// and an installed code of 3, split gives [success, 5], and 5 > 3 yields UPDATE_NEED_ED;
		// an installed code of 5 or more yields UPDATE_NEED_UN.
		String result = UPDATE_FAIL;

		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), 0);
			int versionInfo = pInfo.versionCode;

			String serverResponseStr = HttpUtil_W3.getStringFromURL(
					HttpUtil_W3.updateAddr, HttpUtil_W3.sendEncode, null,
					HttpUtil_W3.GET_METHOD);

			// getStringFromURL returns null on any request error, so a failed request ends here.
			if (serverResponseStr == null
					|| serverResponseStr.trim().equalsIgnoreCase("")) {
				result = UPDATE_FAIL;
			} else if (!serverResponseStr.startsWith("success")) {
				result = UPDATE_FAIL;
			} else {
				String[] serverResponseStr_Arr = serverResponseStr.split(":");

				if (serverResponseStr_Arr.length < 2) {
					result = UPDATE_FAIL;
				} else {
					// Only the text between the first and second colons is parsed. A non-numeric
					// value throws NumberFormatException, which the outer catch turns into
					// UPDATE_FAIL; a reply of plain success fails the length test above.
					int serverInfo = Integer
							.parseInt(serverResponseStr_Arr[1]);

					if (serverInfo > versionInfo) {
						result = UPDATE_NEED_ED;
					} else {
						result = UPDATE_NEED_UN;
					}
				}

			}

		} catch (Exception e) {
			e.printStackTrace();

			result = UPDATE_FAIL;
		}
		return result;
	}

	/**
	 * Returns null when the reply is missing, lacks the success: prefix or has nothing after it,
	 * since split drops the trailing empty piece.
	 */
	public static String getAPKDownloadUrl() {
		String result = null;

		String serverResponseStr = HttpUtil_W3.getStringFromURL(
				HttpUtil_W3.updateAddr + "/download", HttpUtil_W3.sendEncode,
				null, HttpUtil_W3.GET_METHOD);

		if (serverResponseStr == null || !serverResponseStr.startsWith("success:")) {
			// 无法获取下载地址，返回null
		} else {
			String[] serverResponseStr_Arr = serverResponseStr.split(":");
			if (serverResponseStr_Arr.length < 2) {
				// 无法获取下载地址，返回null
			} else {
				// Only the piece between the first and second colons is appended, for example
				// success:/files/app.apk gives baseAddr + /files/app.apk.
				result = HttpUtil_W3.baseAddr
						+ serverResponseStr_Arr[1];
			}
		}
		return result;
	}


	// 通过ＵＲＬ获取ｊｓｏｎｓｔｒ
	public static String getStringFromURL(String httpUrl, String encoding,
			String par, String requestMethod) {
		// Same request without caller headers; the default user and device headers are still
		// added.
		return getStringFromURL(httpUrl, encoding, null, par, requestMethod);
	}

	/**
	 * 通过ＵＲＬ获取ｊｓｏｎｓｔｒ
	 * 
	 * @param httpUrl
	 * @param encoding
	 * @param httpUrlProperties
	 *            附加的请求头
	 * @param par
	 *            请求参数
	 * @param requestMethod
	 *            GET或POST
	 * @return
	 */
	public static String getStringFromURL(String httpUrl, String encoding,
			LinkedHashMap<String, String> httpUrlProperties, String par,
			String requestMethod) {
		// Stays null unless the request and the read both succeed, which is the failure signal
		// callers check.
		String jsonStr = null;
		StringBuffer sb = new StringBuffer();
		String line = "";
		boolean isGet = false;
		HttpURLConnection uc = null;
		try {

			// 设置请求方法，非POST时参数拼接在URL上
			if (requestMethod != null
					&& !(requestMethod = requestMethod.toUpperCase())
							.equalsIgnoreCase("post")) {
				// Any method other than POST, matched without case after requestMethod is
				// upper-cased in place, sends par as a query string, so base with par a=1 becomes
				// base?a=1. An empty par leaves the URL unchanged.
				if (par != null && !par.equals("")) {
					httpUrl += "?" + par;
				}
				isGet = true;
			} else if (requestMethod == null && par != null && !par.equals("")) {
				// With no method, a non-empty par is still sent as a query string. With neither,
				// isGet stays false and no method is set below.
				httpUrl += "?" + par;
				isGet = true;
			}

			uc = getHttpURLConnection(httpUrl);

			// Only POST reaches setRequestMethod, because every other non-null method has set
			// isGet; the other requests keep the connection's default method.
			if (!isGet && requestMethod != null && !requestMethod.equals("")) {
				uc.setRequestMethod(requestMethod);
			}

			uc.setDoInput(true);
			uc.setDoOutput(true);
			uc.setUseCaches(false);

			// Caller headers go first, in the LinkedHashMap's insertion order. addRequestProperty
			// appends rather than replaces, so a caller header that uses a default key is sent
			// alongside the default header.
			if (httpUrlProperties != null && httpUrlProperties.size() > 0) {
				String[] keysStrings = httpUrlProperties.keySet().toArray(
						new String[0]);
				for (String key : keysStrings) {
					uc.addRequestProperty(key, httpUrlProperties.get(key));
				}
			}
			// 传输默认参数
			uc.addRequestProperty(HttpUtil_W3.userid,
					HttpUtil_W3.userid_entity);
			uc.addRequestProperty(HttpUtil_W3.useridMixed,
					HttpUtil_W3.useridMixed_entity);
			uc.addRequestProperty(HttpUtil_W3.defaultPhoneNum,
					HttpUtil_W3.defaultPhoneNum_entity);
			uc.addRequestProperty(HttpUtil_W3.defaultPhoneSystem,
					HttpUtil_W3.defaultPhoneSystem_entity);
			uc.addRequestProperty(HttpUtil_W3.defaultPhoneIMEI,
					HttpUtil_W3.defaultPhoneIMEI_entity);
			uc.addRequestProperty(HttpUtil_W3.defaultPhoneDevice,
					HttpUtil_W3.defaultPhoneDevice_entity);
			uc.addRequestProperty(HttpUtil_W3.defaultPhoneResolution,
					HttpUtil_W3.defaultPhoneResolution_entity);
			uc.addRequestProperty(HttpUtil_W3.defaultPhoneBrand,
					HttpUtil_W3.defaultPhoneBrand_entity);

			// POST时参数写入请求体
			if (!isGet && par != null && !par.equals("")) {
				// The body is written in the platform default charset; the encoding argument only
				// decodes the response.
				uc.getOutputStream().write(par.getBytes());
				uc.getOutputStream().flush();
				uc.getOutputStream().close();
			}
			uc.connect();
			Log.e(HttpUtil_W3.Tag,
					"getContentType() : " + uc.getContentType());
			Log.e(HttpUtil_W3.Tag,
					"getContentEncoding() : " + uc.getContentEncoding());
			Log.e(HttpUtil_W3.Tag,
					"getResponseCode() : " + uc.getResponseCode());
			InputStream input = null;
			if (uc.getContent() != null) {
				input = (InputStream) uc.getContent();
			} else {
				input = uc.getInputStream();
			}

			// readLine drops line breaks, so a multi-line body comes back joined into one trimmed
			// line.
			BufferedReader in = new BufferedReader(new InputStreamReader(input,
					encoding));

			while ((line = in.readLine()) != null) {
				sb.append(line);
			}

			// Close errors are ignored. An exception earlier in the request skips this block, and
			// the catch below releases the connection.
			try {
				input.close();
				uc.disconnect();
			} catch (Exception e) {
				// Do nothing
			}

			jsonStr = sb.toString().trim();
		} catch (Exception e) {
			e.printStackTrace();
			if (uc != null) {
				uc.disconnect();
			}
		}
		return jsonStr;
	}

	/**
	 * Uses the HTTP proxy reported by android.net.Proxy when a default host is set, and otherwise
	 * opens a direct connection. If building the proxied connection throws, a direct connection is
	 * tried, so a malformed URL fails both ways and is thrown to the caller.
	 */
	public static HttpURLConnection getHttpURLConnection(String url)
			throws MalformedURLException, IOException {
		HttpURLConnection uc = null;
		try {

			if (Proxy.getDefaultHost() != null) {
				java.net.Proxy p = new java.net.Proxy(java.net.Proxy.Type.HTTP,
						new InetSocketAddress(Proxy.getDefaultHost(),
								Proxy.getDefaultPort()));
				uc = (HttpURLConnection) new URL(url).openConnection(p);
			} else {
				uc = (HttpURLConnection) new URL(url).openConnection();
			}

		} catch (Exception e) {
			uc = (HttpURLConnection) new URL(url).openConnection();
		}
		return uc;
	}

	/**
	 * Returns null for a null drawable. Otherwise it renders the drawable at its intrinsic size,
	 * using ARGB_8888 for any opacity other than OPAQUE so transparency is kept, and RGB_565 for
	 * opaque drawables.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = null;
		if (drawable != null) {
			bitmap = Bitmap
					.createBitmap(
							drawable.getIntrinsicWidth(),
							drawable.getIntrinsicHeight(),
							drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
									: Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			// draw paints only within the bounds, so they must cover the whole bitmap; setting
			// them changes the passed drawable itself.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			drawable.draw(canvas);
		}
		return bitmap;
	}

}
