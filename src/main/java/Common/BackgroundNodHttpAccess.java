/*
 * Posts a login form in the background and saves the session values that come back. doInBackground
 * expects params as URL, username and password, sends them with persistent set to "1" through
 * Util.httpPostRequest, and stores the resulting map in the inherited responseMap. onPostExecute
 * checks that map before the returned string. A non-null map always goes to
 * onBackgroundTaskFinish, while "-1" or a null map select the error callbacks.
 */
package Common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class BackgroundNodHttpAccess extends BackgroundHttpAccess{
	
	public BackgroundNodHttpAccess(Context activity) {
		super(activity);
	}
	
	@Override
	protected String doInBackground(String... params) {
		if(!isNetworkEnable()){
			return "-1";
		}
		
		Map<String, String> _data = new HashMap<String, String>();
		_data.put("username", params[1]);
		_data.put("password", params[2]);
		_data.put("persistent", "1");
		
		responseMap = Util.httpPostRequest(mainContext, params[0], _data, "UTF-8");
		// The empty string means nothing by itself; if the map is null, onPostExecute turns it
		// into a server error.
		return "";
	}
	
	@Override
	protected void onPostExecute(String result) {
		waitDialog.dismiss();
		if(responseMap != null){
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mainContext);	
			String login_ticket = (String) responseMap.get("login_ticket");
			String s_isv = (String) responseMap.get("s_isv");
			String s_pers = (String) responseMap.get("s_pers"); if(s_pers == null){ s_pers = ""; }
			String s_sess = (String) responseMap.get("s_sess"); if(s_sess == null){ s_sess = ""; }
			String sessionid = (String) responseMap.get("sessionid");
			String portal_autologin = (String) responseMap.get("portal_autologin");
			String portal_siteRememberMeService = (String) responseMap.get("portal_siteRememberMeService");
			
			// Preferences are written only when sessionid and both portal values are non-empty;
			// s_pers and s_sess have already been changed from null to empty strings above.
			if(!TextUtils.isEmpty(sessionid) && !TextUtils.isEmpty(portal_autologin) && !TextUtils.isEmpty(portal_siteRememberMeService)){
				sp.edit().putString("login_ticket", login_ticket).commit();
				sp.edit().putString("s_isv", s_isv).commit();
				sp.edit().putString("s_pers", s_pers).commit();
				sp.edit().putString("s_sess", s_sess).commit();
				sp.edit().putString("sessionid", sessionid).commit();
				sp.edit().putString("portal_autologin", portal_autologin).commit();
				sp.edit().putString("portal_siteRememberMeService", portal_siteRememberMeService).commit();
			}
			listener.onBackgroundTaskFinish(responseMap);
		}else if(result == "-1"){
			listener.onBackgroundTaskError(BackgourndTaskListener.RESON_NETWORK_ERROR);
		}else{
			listener.onBackgroundTaskError(BackgourndTaskListener.RESON_SERVER_ERROR);
		}
	}
}
