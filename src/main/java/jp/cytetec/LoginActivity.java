/*
 * Shows the login form and sends the typed member ID and password through Util.doNodLogin, with
 * this activity passed as the context. The listener callbacks below handle the login response. A
 * multi-login code of "1" repeats the login. A complete set of session values leads either to
 * ExplanationActivity or to a restore page in the browser, and then this screen closes. The other
 * buttons open web pages or CountActivity, and the ID field is pre-filled from the userID extra of
 * the starting intent.
 */
package jp.cytetec;

import Common.BackgourndTaskListener;
import Common.Util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;

import java.util.Map;

import jp.or.evnedor.android.nod.R;

public class LoginActivity extends Activity implements BackgourndTaskListener
{
	/**
	 * These keys are used to read the pre-filled ID in onCreate and to pass both credentials to
	 * ExplanationActivity after a successful login.
	 */
	public static String INTENT_EXTRA_USERID = "userID";
	public static String INTENT_EXTRA_PASSWORD = "password";
	
	/**
	 * Holds this activity so the anonymous click listeners can hand it to Util as a Context.
	 */
	private Context mainContext;

	private EditText memberID;
	private EditText memberPass;
	private CheckBox useGestureCheckBox;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		
		mainContext = this;
		Intent intent = getIntent();
		
		memberID = (EditText)findViewById(R.id.memberId);
		// When the starting intent carries no userID extra, the field starts empty.
		memberID.setText(intent.getStringExtra(INTENT_EXTRA_USERID));
		memberPass = (EditText)findViewById(R.id.memberPass);
		useGestureCheckBox = (CheckBox)findViewById(R.id.useGestureCheckBox);

		//ログインボタン
		final ImageButton loginBtn = (ImageButton)findViewById(R.id.loginBtn);
		loginBtn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				String memberIdStr = memberID.getText().toString();
				String memberPassStr = memberPass.getText().toString();

				// The field text is read at click time and is passed on without any check here,
				// even when it is empty.
				Util.doNodLogin(mainContext, memberIdStr, memberPassStr);				
			}
		});
		
		//パスワードを忘れた方ボタン
		final ImageButton missPasswordBtn = (ImageButton)findViewById(R.id.missPasswordBtn);
		missPasswordBtn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				
				String address = "";
				// Tablets and phones are sent to different reminder pages.
				if(Util.isTablet(mainContext))
					address = "http://www.video-portal.example/share/tab/remind.html";
				else
					address = "http://www.video-portal.example/share/smp/#/share/smp/remind.html";
				
				Uri uri = Uri.parse(address);
				Intent i = new Intent( Intent.ACTION_VIEW, uri );
				startActivity( i );
			}
		});
		
		//新規登録
		final ImageButton registerBtn = (ImageButton)findViewById(R.id.registerBtn);
		registerBtn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				Uri uri = Uri.parse("https://www.video-portal.example/regist/entry/index.html");
				Intent i = new Intent( Intent.ACTION_VIEW, uri );
				startActivity( i );
			}
		});
		
		//NOD とは
		final ImageButton infoBtn = (ImageButton)findViewById(R.id.infoBtn);
		infoBtn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				Intent i = new Intent(getApplication(),jp.cytetec.CountActivity.class);
				startActivity(i);
			}
		});
	}
	public void onBackgroundTaskFinish(Map responseMap)
	{
		// The value must be a String or absent, because the cast would otherwise throw.
		String multiLoginErrorCode = (String) responseMap.get("multiLoginErrorCode");
		//マルチログインの場合は再ログインを行う
		if(multiLoginErrorCode != null && responseMap.get("multiLoginErrorCode").equals("1"))
		{
			// The login is sent again with whatever the fields hold now.
			String memberIdStr = memberID.getText().toString();
			String memberPassStr = memberPass.getText().toString();

			Util.doNodLogin(mainContext, memberIdStr, memberPassStr);
		}
		else
		{
			String sessionid = (String)responseMap.get("sessionid");
			String portal_autologin = (String)responseMap.get("portal_autologin");
			String portal_siteRememberMeService = (String)responseMap.get("portal_siteRememberMeService");
			
			// All three session values must be present to count as success; if any is missing, the
			// login error dialog is shown and the screen stays open.
			if( sessionid !=null && portal_autologin != null && portal_siteRememberMeService != null)
			{
				// The gesture checkbox decides the next screen: the gesture explanation, which
				// receives the ID and password, or the browser.
				if(useGestureCheckBox.isChecked())
				{
					Intent i = new Intent(getApplication(),jp.cytetec.ExplanationActivity.class);
					String memberIdStr = memberID.getText().toString();
					String memberPassStr = memberPass.getText().toString();
					
					i.putExtra(INTENT_EXTRA_USERID, memberIdStr);
					i.putExtra(INTENT_EXTRA_PASSWORD, memberPassStr);
					startActivity(i);
				}
				else
				{
					final String STR_URL_BASE = "https://www.video-portal.example/share/restore/?";
					final String STR_URL_SESSIONID="sid=";
					final String STR_URL_PORTAL_AUTOLOGIN="&pal=";
					final String STR_URL_PORTAL_SITEREMEMBERMESERVICE="&rem=";
					// For example, sessionid "A", portal_autologin "B" and
					// portal_siteRememberMeService "C" add "sid=A&pal=B&rem=C" after the "?" of
					// the base URL.
					String urlStr = STR_URL_BASE + STR_URL_SESSIONID + sessionid + STR_URL_PORTAL_AUTOLOGIN + portal_autologin + STR_URL_PORTAL_SITEREMEMBERMESERVICE+ portal_siteRememberMeService;
					Uri uri = Uri.parse(urlStr);
					Intent i = new Intent( Intent.ACTION_VIEW, uri );
					startActivity( i );
				}
				// Both success branches close the login screen, so Back does not return to it.
				finish();
			}
			else
			{
				Util.loginErrorDialog(mainContext);
			}
		}
	}

	public void onBackgroundTaskError(int reason)
	{
		// Every reason other than a network error is reported as a server error.
		if(reason == BackgourndTaskListener.RESON_NETWORK_ERROR)
		{
			//通信失敗
			Util.netWorkErrorDialog(mainContext);
		}
		else
		{
			//サーバ接続エラーダイアログ
			Util.serverErrorDialog(mainContext);
		}
	}
}
