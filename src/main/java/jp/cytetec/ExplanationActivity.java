/*
 * Middle screen that carries the user ID and password from LoginActivity onward. OK passes both
 * values to GestureActivity and closes this screen. The info button opens CountActivity on top of
 * this screen. Cancel or the back key return to LoginActivity with only the user ID.
 */
package jp.cytetec;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import jp.or.evnedor.android.nod.R;

public class ExplanationActivity extends Activity{
	
	private String userID;
	private String password;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.explanation);
        
	    Intent i = getIntent();
	    // Either extra is null if the starting intent lacks it; both are passed on unchanged.
	    userID = i.getStringExtra(LoginActivity.INTENT_EXTRA_USERID);
		password = i.getStringExtra(LoginActivity.INTENT_EXTRA_PASSWORD);

		// cancelBtn
		ImageButton cancelBtn = (ImageButton)findViewById(R.id.cancelBtn);
	    cancelBtn.setOnClickListener(new View.OnClickListener(){
	    	public void onClick(View v){
	    		backAction();
	    	}
	    });
	    
	    // okBtn
		ImageButton okBtn = (ImageButton)findViewById(R.id.okBtn);
	    okBtn.setOnClickListener(new View.OnClickListener(){
	    	public void onClick(View v){
				Intent i = new Intent(getApplication(), GestureActivity.class);
				i.putExtra(LoginActivity.INTENT_EXTRA_USERID, userID);
				i.putExtra(LoginActivity.INTENT_EXTRA_PASSWORD, password);
				startActivity(i);
				// Finishing here removes this screen from the stack, so going back from
				// GestureActivity does not return to it.
				finish();
	    	}
	    });
	    
	    // infoBtn
		ImageButton infoBtn = (ImageButton)findViewById(R.id.infoBtn);
	    infoBtn.setOnClickListener(new View.OnClickListener(){
	    	public void onClick(View v){
	    		Intent i = new Intent(getApplication(), CountActivity.class);
				startActivity(i);
	    	}
	    });
	}

	private void backAction(){
		Intent i = new Intent(getApplication(), LoginActivity.class);
		i.putExtra(LoginActivity.INTENT_EXTRA_USERID, userID);
		// The password is not put on this intent, so the login screen gets only the user ID back.
		startActivity(i);
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    switch (keyCode) {
	       // There is no break, but the switch has only this case, so nothing else runs after
	       // backAction.
	       case KeyEvent.KEYCODE_BACK: { // BACKキーが押された場合
	    	   backAction();
	       }
	    }
		return false;
	}
}
