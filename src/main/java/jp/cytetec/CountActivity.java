/*
 * Screen that fetches count.xml with BackgroundHttpAccess when it is created and fills two labels
 * from the result. The activity acts as its own listener and context, so the result comes back on
 * the UI thread in onBackgroundTaskFinish. That method streams the XML with a pull parser and uses
 * flags to track whether it is inside CatchUp/Package or ArchivesMonthFix/Program. Any text found
 * there is written, with the unit string appended, into movieCount0 or movieCount1. Parse failures
 * and task errors end in Util's error dialogs.
 */
package jp.cytetec;

import Common.BackgourndTaskListener;
import Common.BackgroundHttpAccess;
import Common.Util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.StringReader;
import java.util.Map;

import jp.or.evnedor.android.nod.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CountActivity extends Activity implements BackgourndTaskListener{
	
	public static String INTENT_EXTRA_USERID = "userID";
	public static String INTENT_EXTRA_PASSWORD = "password";
	
	private Context mainContext;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.count);
	    
	    mainContext = this;
        
        // closeBtn
        ImageButton closeBtn = (ImageButton)findViewById(R.id.closeBtn);
	    closeBtn.setOnClickListener(new View.OnClickListener(){
	    	public void onClick(View v){
	    		finish();
	    	}
	    });

	    BackgroundHttpAccess task = new BackgroundHttpAccess(mainContext);
		// The cast succeeds because this activity implements BackgourndTaskListener, so the
		// callbacks below receive the result.
		task.setListener((BackgourndTaskListener)mainContext);
		task.setContext(mainContext);
		task.execute("http://www.video-portal.example/share/xml/count.xml");
	}

	@Override
	public void onBackgroundTaskFinish(Map responsMap) {
		String response = (String)responsMap.get("response");
		
		/* パーサの作成 */
		XmlPullParser xmlPullParser = Xml.newPullParser();
		try {
			xmlPullParser.setInput(new StringReader(response));
		} catch (XmlPullParserException e) {
			Util.serverErrorDialog(mainContext);
		}

		Boolean catchUpFlag = false;
		Boolean catchUp_packageFlag = false;
		Boolean archivesMonthFix = false;
		Boolean archivesMonthFix_program = false;

		try {
			int eventType = xmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// Document start and end need no action; the loop condition already stops at
				// END_DOCUMENT.
				if (eventType == XmlPullParser.START_DOCUMENT) {
				} else if (eventType == XmlPullParser.END_DOCUMENT) {
				} else if (eventType == XmlPullParser.START_TAG) {
					if(xmlPullParser.getName().equals("CatchUp")){
						catchUpFlag = true;
					}else if(xmlPullParser.getName().equals("Package") && catchUpFlag){
						catchUp_packageFlag = true;
					}else if(xmlPullParser.getName().equals("ArchivesMonthFix")){
						archivesMonthFix = true;
					}else if(xmlPullParser.getName().equals("Program") && archivesMonthFix){
						archivesMonthFix_program = true;
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					// Closing tags clear the same flags, so text after a closed Package inside
					// CatchUp no longer matches.
					if(xmlPullParser.getName().equals("CatchUp")){
						catchUpFlag = false;
					}else if(xmlPullParser.getName().equals("Package") && catchUpFlag){
						catchUp_packageFlag = false;
					}else if(xmlPullParser.getName().equals("ArchivesMonthFix")){
						archivesMonthFix = false;
					}else if(xmlPullParser.getName().equals("Program") && archivesMonthFix){
						archivesMonthFix_program = false;
					}
				} else if (eventType == XmlPullParser.TEXT) {
					// Each text event inside the pair replaces the label, so if there are several
					// text nodes the last one is shown.
					if(catchUpFlag && catchUp_packageFlag){
						TextView movieCount0 = (TextView) findViewById(R.id.movieCount0);
						movieCount0.setText(xmlPullParser.getText()+getString(R.string.videoNumberUnit));
					}else if(archivesMonthFix && archivesMonthFix_program){
						TextView movieCount1 = (TextView) findViewById(R.id.movieCount1);
						movieCount1.setText(xmlPullParser.getText()+getString(R.string.videoNumberUnit));
					}
				}
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			Util.serverErrorDialog(mainContext);
		}
	}

	@Override
	public void onBackgroundTaskError(int reason) {
		// Only the network reason gets its own dialog; every other code, including
		// RESON_SERVER_ERROR, shows the server dialog.
		if(reason == BackgourndTaskListener.RESON_NETWORK_ERROR){
			Util.netWorkErrorDialog(mainContext);
		}else{
			Util.serverErrorDialog(mainContext);
		}
	}

}
