/*
 * Fetches a notice XML in the background on start and takes the text of its "text" element. If
 * text was found, it is shown in a dialog that cannot be cancelled, and the next screen follows
 * its OK button. Otherwise the next screen follows after 500 ms. The next screen is chosen by
 * splashHandler: the gesture screen when a gesture value is saved in the default preferences, or
 * the login screen.
 */
package jp.cytetec;

import Common.BackgourndTaskListener;
import Common.BackgroundHttpAccess;
import Common.Util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Xml;
import android.view.Window;

import java.io.StringReader;
import java.util.Map;

import jp.or.evnedor.android.nod.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SplashActivity extends Activity implements BackgourndTaskListener
{
	/**
	 * The default shared preferences, read later by splashHandler to decide between the gesture
	 * and login screens.
	 */
	private SharedPreferences sp;
	private Context mainContext;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		//タイトルを隠す
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		mainContext = this;
		//お知らせAPIを呼び出す
		final String SERVER_ADDRESS = "http://www.video-portal.example/material/disp/screen/panel/img/A001_adviseProgram/aplic/notice.xml";
		BackgroundHttpAccess task = new BackgroundHttpAccess(mainContext);
		// The cast holds because this activity implements BackgourndTaskListener, so the results
		// come back to the two callbacks below.
		task.setListener((BackgourndTaskListener)mainContext);
		task.setContext(mainContext);
		task.execute(SERVER_ADDRESS);
	}
	
	public void onBackgroundTaskFinish(Map responseMap)
	{
		//お知らせのXMLを取得してダイアログ出す処理
		String response = (String)responseMap.get("response");
		//XMLをパースする
		XmlPullParser xmlPullParser = Xml.newPullParser();
		try
		{
			// If setting the input fails, the server error dialog is shown but the method carries
			// on. Any later parser failure lands in the empty catch below, leaving xmlText
			// unchanged.
			xmlPullParser.setInput(new StringReader(response));
		}
		catch (XmlPullParserException e)
		{
			Util.serverErrorDialog(mainContext);
		}
		// textFlag is set by a "text" start tag and cleared by its end tag or by the first text
		// event inside it. Only the first text chunk of a text element is kept, and a later text
		// element overwrites an earlier one. For example, <notice><text>Hello</text></notice>
		// yields "Hello".
		Boolean textFlag = false;
		String xmlText = "";
		try
		{
			for (int eventType = xmlPullParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlPullParser.next())
			{
				if ((eventType == XmlPullParser.START_DOCUMENT) || (eventType == XmlPullParser.END_DOCUMENT))
				{
					continue;
				}
				else if (eventType == XmlPullParser.START_TAG)
				{
					if(xmlPullParser.getName().equals("text"))
					{
						textFlag = true;
					}
				}
				else if(eventType == xmlPullParser.END_TAG )
				{
					if(xmlPullParser.getName().equals("text"))
					{
						textFlag = false;
					}
				}
				else if (eventType == XmlPullParser.TEXT )
				{
					if(textFlag)
					{
						xmlText = xmlPullParser.getText();
						textFlag = false;
					}
				}
			}
		}
		catch (Exception e)
		{
		}
		// The notice dialog is shown only when text was captured. Otherwise the app moves on after
		// a half-second delay.
		if(xmlText !="")
		{
			AlertDialog.Builder alertDialogBuilder;
			AlertDialog alertDialog;
			 //ダイアログ作成
			alertDialogBuilder = new AlertDialog.Builder(mainContext);
			//メッセージをセット
			alertDialogBuilder.setMessage(xmlText);
			//OKボタンを表記
			alertDialogBuilder.setPositiveButton(R.string.dialogOK, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// 次の画面へ飛ばす
					Handler hdl = new Handler();
					// Pressing OK moves on almost at once, with a 1 ms delay.
					hdl.postDelayed(new splashHandler(), 1);
				}
			});
			// Without a cancel option, OK is the only way past the dialog.
			alertDialogBuilder.setCancelable(false);
			alertDialog = alertDialogBuilder.create(); 
			alertDialog.show();
		}
		else
		{
			// 次の画面へ飛ばす
			Handler hdl = new Handler();
			hdl.postDelayed(new splashHandler(), 500);
		}
	}
	/**
	 * Neither error dialog is followed by navigation, so the splash screen stays in place after a
	 * failure.
	 */
	public void onBackgroundTaskError(int reason)
	{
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
	/**
	 * Runs once the delay ends: it opens the next screen and closes the splash.
	 */
	class splashHandler implements Runnable
	{
		public void run()
		{
			// ジェスチャーのデータ存在確認
			Intent i;
			// When the preference holds something other than the empty default, the gesture screen
			// opens with INTETN_EXTRA_NOT_FIRST set to true.
			if(sp.getString(GestureActivity.SAVED_PARITY_NAME, "") != "")
			{
				//ジェスチャー入力画面へ進む
				i = new Intent(getApplication(),jp.cytetec.GestureActivity.class);
				i.putExtra(GestureActivity.INTETN_EXTRA_NOT_FIRST,true);
			}
			else
				//ログイン画面へ進む
				i = new Intent(getApplication(),jp.cytetec.LoginActivity.class);
			startActivity(i);
			// Closing the splash keeps it out of the back stack.
			finish();
		}
	}
}
