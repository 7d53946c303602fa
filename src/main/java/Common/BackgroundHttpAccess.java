/*
 * Runs one HTTP GET off the UI thread behind a modal spinner and reports the outcome to a
 * listener. onPreExecute shows the dialog, doInBackground fetches the URL in params[0] as UTF-8
 * text, and onPostExecute dismisses the dialog and picks the callback from that text. The string
 * "-1" means no active network, and an empty string means a non-200 status or a failed request.
 * Anything else is wrapped in a map under the key "response". setListener and setContext must be
 * called before execute, since the network check and the result path read those fields.
 */
package Common;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class BackgroundHttpAccess extends AsyncTask<String, Integer, String>{
	
	protected Handler handler;
	
	protected BackgourndTaskListener listener = null;
	
    protected Context mainContext = null;
	
	/**
	 * Static, so it is shared by all instances: each onPreExecute overwrites it, and each
	 * onPostExecute dismisses whatever it holds at that moment.
	 */
	protected static ProgressDialog waitDialog;
	
	protected Context activity = null;
	
	protected Map responseMap = null;
	
	public BackgroundHttpAccess(Context activity){
		this.activity = activity;
	}
	
	public void setListener(BackgourndTaskListener listener){
		this.listener = listener;
	}
	
	public void setContext(Context _context){
		this.mainContext = _context;
	}
	
	@Override
	protected void onPreExecute() {
		waitDialog = new ProgressDialog(activity);
		waitDialog.setMessage("アクセス中です..");
		waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		waitDialog.setCancelable(false);
		waitDialog.show();

		handler = new Handler();
	}
	
	protected Boolean isNetworkEnable(){
		ConnectivityManager cm = (ConnectivityManager)mainContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nInfo = cm.getActiveNetworkInfo();
		if (nInfo == null){
			return false;
		}
		return true;
	}
	

	@Override
	protected String doInBackground(String... params) {
		if(!isNetworkEnable()){
			return "-1";
		}
		
		// URL文字列の取得
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(params[0]);
		String ret = "";
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			StatusLine st = httpResponse.getStatusLine();
			int status = st.getStatusCode();

			// Any non-200 status returns the empty string, which onPostExecute reports as a server
			// error rather than as a result.
			if(status != HttpStatus.SC_OK) {
				return ret;
			}
			byte[] result = EntityUtils.toByteArray(httpResponse.getEntity());
			ret = new String(result, "UTF-8");
		} catch (Exception e) {

		}
		return ret;
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress) {
	}

	@Override
	protected void onPostExecute(String result) {
		waitDialog.dismiss();
		if(result == "-1"){
			listener.onBackgroundTaskError(BackgourndTaskListener.RESON_NETWORK_ERROR);
		}else if(!"".equals(result)){
			responseMap = new HashMap();
			responseMap.put("response", result);
			listener.onBackgroundTaskFinish(responseMap);
		}else{
			listener.onBackgroundTaskError(BackgourndTaskListener.RESON_SERVER_ERROR);
		}
	}
}
