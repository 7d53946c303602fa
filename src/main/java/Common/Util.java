/*
 * Shared helpers for the app's screens: error dialogs with a single OK button, a form POST that
 * returns the cookies the server set, a login handed to a background task, a tablet check, a
 * random alphanumeric string and the status bar height. The helpers keep no state between calls;
 * each call builds its own client, random source or dialog.
 */
package Common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.Window;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.or.evnedor.android.nod.R;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class Util {

	private static final String LOGIN_ADDRESS = "http://www.video-portal.example/login";

	private static final String PARITY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	private static void errorDialog(Context context, int title, int message){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(message);
		// A null listener means OK only closes the dialog.
		alertDialogBuilder.setPositiveButton(R.string.dialogOK, null);
		alertDialogBuilder.create().show();
	}

	public static void serverErrorDialog(Context context){
		errorDialog(context, R.string.ServerErrorTitle, R.string.ServerErrorMessage);
	}

	public static void netWorkErrorDialog(Context context){
		errorDialog(context, R.string.NetworkErrorTitle, R.string.NetworkErrorMessage);
	}

	public static void loginErrorDialog(Context context){
		errorDialog(context, R.string.loginErrorTitle, R.string.loginErrorMessage);
	}

	/**
	 * The context must also implement BackgourndTaskListener, since it is cast to that for the
	 * task's listener; any other context fails with ClassCastException.
	 */
	public static void doNodLogin(Context context, String id, String password){
		BackgroundNodHttpAccess task = new BackgroundNodHttpAccess(context);
		task.setListener((BackgourndTaskListener)context);
		task.setContext(context);
		task.execute(LOGIN_ADDRESS, id, password);
	}

	/**
	 * Returns null when sending fails or the status is not 200, and otherwise a map of every
	 * cookie the client holds, name to value. The client is new for each call, so those are only
	 * cookies set during this request; a later cookie with the same name replaces an earlier one
	 * in the map.
	 */
	public static Map<String, String> httpPostRequest(Context context, String url, Map<String, String> data, String encoding){
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for(Map.Entry<String, String> entry : data.entrySet()){
			params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, encoding));
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if(httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK){
				return null;
			}
		} catch (Exception e) {
			return null;
		}
		Map<String, String> cookies = new HashMap<String, String>();
		for(Cookie cookie : httpClient.getCookieStore().getCookies()){
			cookies.put(cookie.getName(), cookie.getValue());
		}
		return cookies;
	}

	public static boolean isTablet(Context context){
		// The mask keeps only the size bits of screenLayout, so LARGE and XLARGE both count; the
		// test run with the "large" qualifier gets true.
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static String makeParity(int length){
		SecureRandom random = new SecureRandom();
		StringBuilder parity = new StringBuilder();
		for(int i = 0; i < length; i++){
			// Each character is drawn uniformly from the 62 letters and digits; a length of 0 or
			// less gives an empty string.
			parity.append(PARITY_CHARS.charAt(random.nextInt(PARITY_CHARS.length())));
		}
		return parity.toString();
	}

	public static int getStatusBarHeight(Window window){
		Rect rect = new Rect();
		window.getDecorView().getWindowVisibleDisplayFrame(rect);
		return rect.top;
	}
}
