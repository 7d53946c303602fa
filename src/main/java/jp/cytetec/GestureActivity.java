/*
 * Runs a 3×3 pattern screen that either registers a gesture to protect login credentials or uses a
 * drawn gesture to recover them and log in. onCreate wires the nine buttons, their direction
 * markers and three row containers into a GestureLayoutManager. reset() then prepares the shared
 * input state: hitTestResultArray, arrayCount, parentMoveBtnNumber and touchStopFlag. onTouchEvent
 * records the buttons crossed and draws lines; on release, returning users go straight to
 * checkGesture(), while first-time users must press the OK button, which calls it. Registration
 * needs two matching entries before AES.myEncrypt's output is stored in default SharedPreferences;
 * recovery decrypts that output and calls Util.doNodLogin, and network results reach the
 * BackgourndTaskListener callbacks.
 */
package jp.cytetec;

import Common.AES;
import Common.BackgourndTaskListener;
import Common.Util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Map;

import jp.cytetec.layoutParts.Direction;
import jp.cytetec.layoutParts.GestureBtn;
import jp.cytetec.layoutParts.GestureBtnContainer;
import jp.cytetec.layoutParts.GestureLayoutManager;
import jp.cytetec.parts.TouchLineContainer;
import jp.or.evnedor.android.nod.R;

/**
 * All gesture state lives in instance fields, so one instance handles one registration or recovery
 * session; missCount in particular carries over between attempts on the same screen.
 */
public class GestureActivity extends Activity implements BackgourndTaskListener {
	/*
	 * タッチライン群
	 */
	ArrayList<TouchLineContainer> lineSavedArray ;


	/*
	 * 入力されたタッチの順序の配列
	 */
	private int[] hitTestResultArray;


	/*
	 * プレフェレンス
	 */
	SharedPreferences sp;

	/*
	 * コンテキスト
	 */
	private Context mainContext;


	/*
	 * ロジックを一括で管理するマネージャー
	 */
	private GestureLayoutManager gestureLayoutWrapper;


	/*
	 * 配列カウンタ
	 * 入力されたタッチの個数を数える
	 */
	private int arrayCount;

	/*
	 * 前回動かしたボタン
	 * インデックス番号であらわす
	 */
	private int parentMoveBtnNumber;

	/*
	 * タッチ入力を停止しているか
	 */
	private Boolean touchStopFlag;


	/*
	 * 操作タイトル画像
	 */
	private ImageView titleImage;

	/*
	 * 登録済みかどうか
	 */
	private Boolean isAlerdyRegist;

	/*
	 * 再入力かどうか
	 */
	private Boolean reInputFlag;

	/*
	 * 説明文
	 * 再入力時に非表示化する。
	 */
	private ImageView gesture_description;

	/*
	 * アルファ定数
	 * Enable
	 * Disable
	 */
	private AlphaAnimation btnEnable;
	/**
	 * Both animations last 1 ms and keep their end state through setFillAfter, so starting one
	 * switches okBtn's opacity at once between 1 and 0.3; they change only how the button looks.
	 */
	private AlphaAnimation btnDisable;

	/*
	 * 決定ボタン
	 */
	private ImageButton okBtn;
	/**
	 * Mirrors the last animation applied to okBtn; the click listener runs checkGesture() only
	 * while this is true, because the dimmed button keeps its click listener.
	 */
	private boolean isOkBtnEnable;

	/*
	 * 一時鍵
	 */
	private String tempKey;


	/*
	 * ユーザID
	 */
	private String userID;

	/*
	 * パスワード
	 */
	private String password;


	/**
	 * Credentials for the next login: filled by decryption during recovery, or copied from userID
	 * and password after registration; onBackgroundTaskFinish passes them to Util.doNodLogin again
	 * when multiLoginErrorCode is "1".
	 */
	private String userID_decompression;
	private String password_decompression;

	/*
	 * 初回登録済みフラグ
	 */
	public static String INTETN_EXTRA_NOT_FIRST = "INTETN_EXTRA_NOT_FIRST";


	/**
	 * ステータスバーの高さ
	 */
	private float statuBarHeight = 0;


	/*
	 * ミスカウント
	 * 3回入力ミスをしたらデータをクリアする
	 */
	private int missCount;

	/**
	 * Line whose start sits on the most recently hit button and whose end follows the finger; each
	 * new hit replaces it with a fresh TouchLineContainer, and it is null until the first hit.
	 */
	private TouchLineContainer curentDrawLineViewContainer;


	/*
	 * ジェスチャレイアウトリーダ
	 */
	private FrameLayout gestureButtonLayout;

	/*
	 * プレフェレンスキー群
	 */
	public static String SAVED_PARITY_NAME  = "SAVED_KEY_NAME";
	/**
	 * Preference keys for the parity string, the IV and the encrypted data written after a
	 * confirmed registration; dataDelete() sets all three to empty strings.
	 */
	public static String SAVED_IV_NAME = "SAVED_IV_NAME";
	public static String SAVED_DATA_NAME = "SAVED_DATA_NAME";



	/**
	 * hitTestResultArray, arrayCount and parentMoveBtnNumber are not set here; reset(), called at
	 * the end of onCreate, gives them their starting values, so touch input only works after
	 * onCreate has finished.
	 */
	public GestureActivity(){
		reInputFlag = false;
		touchStopFlag = false;
		userID = "";
		password = "";
		userID_decompression = "";
		password_decompression = "";
		lineSavedArray = new ArrayList<TouchLineContainer>();
		missCount = 0;
		curentDrawLineViewContainer = null;

		// 決定ボタンが活性化済みかどうか
		isOkBtnEnable = false;
	}


	/**
	 * ジェスチャレイアウトをリセットする。
	 * 各種フラグは初期化され、値を戻す
	 * ライン類はレイアウトに対して除去され、クリアする
	 * 登録済みかどうかで画像の見た目が変わる
	 */
	private void reset(){

		// リテイクフラグを折る
		reInputFlag = false;

		// 入力によるタッチストップフラグを折る
		touchStopFlag = false;

		// 入力保持配列を再作成し、内容を初期化する
		hitTestResultArray = new int[9];
		// Every slot starts at -1 because 0 is a valid button index; otherwise
		// seekHitTestResultArray() would report button 0 as already used on a fresh board.
		for( int i=0; i < hitTestResultArray.length; i++){
			hitTestResultArray[i] = -1;
		}


		// すでに描画されているすべてのラインを除去する
		for( int i=0; i<lineSavedArray.size(); i++){
			// Removes from the layout each line drawn so far, including the one that was still
			// following the finger.
			TouchLineContainer  tlContainer = lineSavedArray.get( i );
			tlContainer.removeView();
		}


		// ジェスチャレイアウトをリセットする。
		gestureLayoutWrapper.setBtnReset();


		// カウンタを0にする。
		// 親動作ボタン番号を初期化する
		arrayCount = 0;
		// -1 means no button has been hit yet; while it holds, onTouchEvent skips gap filling and
		// the trailing-line update.
		parentMoveBtnNumber = -1;

		// 入力によるタッチストップフラグを折る
		touchStopFlag = false;


		// 決定ボタンを無効化する
		okBtn.startAnimation( btnDisable );
		// Dims and locks okBtn, so a new gesture must reach four points again before it can be
		// confirmed.
		isOkBtnEnable = false;

		// 初回登録時の処理
		if( !isAlerdyRegist ){

			// 登録用のタイトル画像を設定する
			titleImage.setImageResource( R.drawable.gesture_register_title );

			// 説明文を表示する
			gesture_description.setVisibility( View.VISIBLE );

		}else{

			// 導出用のタイトル画像を設定する
			titleImage.setImageResource( R.drawable.gesture_title );

		}

	}




	/*
	 * ジェスチャの削除ダイアログを表示する。
	 * ジェスチャの設定を初期化し、ログイン画面へ遷移する
	 */
	private void gestureClearDialog(){

		// Shown after the third miss. With no negative button and setCancelable(false), OK is the
		// only way out; it wipes the three stored preferences and returns to LoginActivity.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( mainContext );
		alertDialogBuilder.setTitle( R.string.GestureClearTitle );
		alertDialogBuilder.setMessage( R.string.GestureClearMessage );
		alertDialogBuilder.setPositiveButton( R.string.dialogOK ,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// ジェスチャの設定を初期化する
						dataDelete();

						// ログインページに遷移し、本クラスは終了する。
						Intent i = new Intent( getApplication(), LoginActivity.class);
				        startActivity(i);
				        // Finishing here drops this screen from the back stack, so Back from
				        // LoginActivity does not return to a board whose stored data is gone.
				        GestureActivity.this.finish();
					}
		});
		alertDialogBuilder.setCancelable( false );
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}


	/**
	 * OK always calls reset(), which clears the lines and re-enables touch input. During
	 * confirmation entry, reset() also sets reInputFlag back to false, so the user starts over
	 * from the first entry.
	 */
	private void missGestureDialog(){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( mainContext );

		alertDialogBuilder.setIcon( android.R.drawable.ic_dialog_alert );			// 警告アイコンを表示する
		alertDialogBuilder.setTitle( R.string.GestureErrorTitle );					// タイトルメッセージを表示する
		alertDialogBuilder.setMessage( R.string.GestureErrorMessage );				// 内容メッセージを表示する
		alertDialogBuilder.setPositiveButton(R.string.dialogOK , 						// 同意メッセージとボタンアクションを実装する
			new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// ジェスチャレイアウトをリセットする
				reset();
			}
		});
		alertDialogBuilder.setCancelable(false);			// キャンセルは非表示

		// ダイアログを表示する
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();

	}



	/*
	 * 入力点が4点未満の場合に表示するアラートダイアログ
	 */
	private void needMore4PointDialog(){

		// Shown on release when a first-time user has touched fewer than four buttons; OK resets
		// the board.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( mainContext );
		alertDialogBuilder.setIcon( android.R.drawable.ic_dialog_alert );			// 警告アイコンを表示する
		alertDialogBuilder.setMessage( R.string.gestureInputMissMessage_under4Point );				// 内容メッセージを表示する
		alertDialogBuilder.setPositiveButton(R.string.dialogOK ,						// 確定ボタンを表示し、押下時の処理を実装する
			new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				reset();

			}
		});
		alertDialogBuilder.setCancelable( false );			// キャンセルボタンは非表示にする。

		// ダイアログを表示する
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();


	}



	/*
	 *
	 * チェックジェスチャ群
	 *
	 * 正常なジェスチャか判断する。
	 * 正常ではない場合、適した処理を行う。（エラーダイアログの表示など）
	 *
	 */
	private void checkGesture()throws Exception{

		// 4点以上タッチしている状態か判断する
		if( arrayCount >= 4 ){


			// ローカル変数に4点以上を満たしたときにタップされたボタンを映した数字の配列を文字列の形にして保持する
			String key = "";
			// Pads the sequence to 32 characters: entries below arrayCount become their digits and
			// the rest become 'a'. For example, hits 0,1,2,5 with arrayCount 4 give "0125"
			// followed by 28 'a's. Every recorded entry is a distinct index from 0 to 8, so
			// arrayCount never exceeds 9 and the reads stay inside hitTestResultArray.
			for( int i=0; i<32; i++){

				if( i >= arrayCount){
					key = key+"a";
				}else{
					key = key+hitTestResultArray[i];
				}
			}



			// 登録済みか初めての入力時か、再入力かを判断する分岐
			if( isAlerdyRegist || !reInputFlag){


				// データが導出されたものか
				if( isAlerdyRegist ){



					// プレフを参照する
					String parity = sp.getString( SAVED_PARITY_NAME, "" );
					String iv = sp.getString( SAVED_IV_NAME, "" );
					String data = sp.getString( SAVED_DATA_NAME, "" );

					
					// The 32-character key, the stored IV and the stored data go to AES.myDecrypt,
					// and the plaintext is split into ID, password and parity, the same layout
					// written at registration. An exception here, or from a split with fewer than
					// three fields, propagates to the caller.
					String loadedStr = AES.myDecrypt( key, iv, data);
					String[] loadedStringArray = loadedStr.split(",");

					userID_decompression = loadedStringArray[0];
					password_decompression = loadedStringArray[1];
					String savedParity = loadedStringArray[2];

					// Success requires the third field to equal the parity kept in preferences;
					// anything else is a miss. At missCount 1 and 2 the miss dialog resets the
					// board, and the third miss opens the clear dialog instead.
					if( !parity.equals( savedParity ) ){

						// ミスカウントを加算する
						missCount++;

						// ミスカウントが3回未満か
						if( missCount < 3 ){

							// ジェスチャーを認識しないことをユーザに伝える
							missGestureDialog();

						}

						// 既定のミス回数を超過
						else{

							// ジェスチャーの消去交換をユーザに促す
							gestureClearDialog();

						}

					}


					// プレフに保持したパリティと復号したパリティが一致した場合
					else{

						// Reached only when the parities match, so Util.doNodLogin receives the
						// decrypted ID and password.
						Util.doNodLogin( mainContext, userID_decompression, password_decompression);

					}

				}


				// 初めて入力された場合
				else{

					// The first entry is kept in tempKey before reset() clears the board. reset()
					// also clears reInputFlag and sets the registration title, so the flag and the
					// re-input title must be set after it.
					tempKey = key;
					reset();

					// 再入力用のタイトル画像を設定する
					titleImage.setImageResource( R.drawable.gesture_reinput_title );
					reInputFlag = true;

					//リテイクさせるにあたり、決定ボタンとを無効化する。
					okBtn.startAnimation( btnDisable );
					isOkBtnEnable = false;

					//説明文を非表示化する。
					gesture_description.setVisibility( View.INVISIBLE );

				}

			}



			// 再入力時
			else{

				// The confirmation key must match the first entry character for character. A
				// mismatch shows the miss dialog, whose reset() clears reInputFlag, so the next
				// gesture becomes a new first entry and overwrites tempKey; registration misses
				// never touch missCount.
				if( !tempKey.equals( key )){

					missGestureDialog();


				}else{

					// A fresh parity of length 32 from Util.makeParity becomes the third
					// comma-separated field; recovery later compares it with the stored copy to
					// tell a right gesture from a wrong one.
					String parity = Util.makeParity( 32 );


					String encryptTargetStr = userID+","+password+","+parity;
					String[] returnStr;
					
					try{

						// Element [0] of AES.myEncrypt's result is stored as the IV and element
						// [1] as the data, next to the plaintext parity; the gesture key itself is
						// never written to preferences.
						returnStr = AES.myEncrypt( key, encryptTargetStr );
						userID_decompression = userID;
						password_decompression = password;


						sp.edit().putString( SAVED_PARITY_NAME , parity ).commit();
						sp.edit().putString( SAVED_IV_NAME , returnStr[0] ).commit();
						sp.edit().putString( SAVED_DATA_NAME, returnStr[1] ).commit();

						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( mainContext );
						alertDialogBuilder.setMessage( R.string.gestureRegistMessage );
						alertDialogBuilder.setPositiveButton( R.string.dialogOK ,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// This login uses the ID and password received in the
										// intent, not the values just encrypted.
										Util.doNodLogin( mainContext, userID, password);
									}
						});
						alertDialogBuilder.setCancelable( false );
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();

					}catch(Exception e ){

						e.printStackTrace();

						// When encrypting or storing fails, the dialog's OK does nothing.
						// touchStopFlag and isOkBtnEnable stay set, so pressing OK again repeats
						// the same confirmation with the same key.
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( mainContext );
						alertDialogBuilder.setTitle( R.string.gestureRegistMissTitle );
						alertDialogBuilder.setMessage( R.string.gestureRegistMissMessage );
						alertDialogBuilder.setPositiveButton(R.string.dialogOK ,
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

							}
						});
						alertDialogBuilder.setCancelable( false );

						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
					}




				}


			}




		}else{

			// ミス回数
			if( isAlerdyRegist ){


				// ミスカウントを加算する
				missCount++;

				// ミスカウントが3回未満か
				if( missCount < 3 ){

					// ジェスチャーを認識しないことをユーザに伝える
					missGestureDialog();

				}

				// 既定のミス回数を超過
				else{

					// ジェスチャーの消去交換をユーザに促す
					gestureClearDialog();

				}

			}

			// 入力に失敗した場合の処理
			else{

				// ジェスチャを認識しないことをユーザに伝える
				missGestureDialog();

			}

		}


	}





	/*
	 * 画面作成時処理
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// タイトルバーを表示しない。
		this.requestWindowFeature( Window.FEATURE_NO_TITLE );

		// レイアウトを設定する。
		setContentView( R.layout.gesture );


		mainContext = this;
		
		// Default preferences hold the parity, IV and encrypted data that checkGesture() reads and
		// writes.
		sp = PreferenceManager.getDefaultSharedPreferences(mainContext);


		/*
		 * アルファの定義
		 */
		btnDisable = new AlphaAnimation( 1, 0.3F );
		// Setting the title feature has to happen before setContentView, which is why it comes
		// first in onCreate.
		btnDisable.setDuration( 1 );
		btnDisable.setFillAfter( true );
		btnEnable = new AlphaAnimation( 0.3F, 1 );
		btnEnable.setDuration( 1 );
		btnEnable.setFillAfter( true );


		// ユーザID
		Intent i = getIntent();
		// userID and password come from the launching intent; if an extra is absent,
		// getStringExtra returns null and replaces the constructor's empty string.
		userID = i.getStringExtra( LoginActivity.INTENT_EXTRA_USERID );

		// パスワード
		password = i.getStringExtra( LoginActivity.INTENT_EXTRA_PASSWORD );


		// 登録済みかどうか
		isAlerdyRegist = i.getBooleanExtra( INTETN_EXTRA_NOT_FIRST , false);



		// 操作用のタイトル画像
		titleImage = (ImageView)findViewById( R.id.gesture_register_title );

		// 操作用の説明
		gesture_description = (ImageView)findViewById( R.id.gesture_description );


		// ジェスチャボタン群のレイアウトリーダ
		gestureButtonLayout = (FrameLayout)findViewById( R.id.gestureContainerParrent );


		// すでに初回登録していた場合
		if( isAlerdyRegist ){

			// 導出用のタイトル画像を設定する
			titleImage.setImageResource( R.drawable.gesture_title );
			// For a returning user, the board and title are shown and the instructions hidden at
			// once.
			titleImage.setVisibility( View.VISIBLE );


			// ジェスチャレイアウトを表示する
			gestureButtonLayout.setVisibility( View.VISIBLE );

			// 操作説明に対するメッセージイメージを非表示にする
			gesture_description.setVisibility( View.INVISIBLE );

		}



		// ボタンのクリックイベントを実装


		// 決定ボタン
		okBtn = (ImageButton)findViewById( R.id.okBtn );
		// Returning users confirm by lifting the finger, so OK and Cancel are removed from the
		// layout; the Back key still runs backAction().
		if( isAlerdyRegist ){
			okBtn.setVisibility( View.GONE );
		}
		okBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick( View v ) {

				// 正常にタッチされたボタン群を分析する
				if( isOkBtnEnable ){
					try {
						// An exception here is only printed and no miss is counted, unlike the
						// touch-release path for returning users.
						checkGesture();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});


		// キャンセルボタン
		ImageButton cancelBtn = (ImageButton)findViewById( R.id.cancelBtn );
		if( isAlerdyRegist ){
			cancelBtn.setVisibility( View.GONE );
		}
		cancelBtn.setOnClickListener( new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Cancel behaves exactly like the Back key.
				backAction();
			}
		});


		// Shown only for returning users. Unlike the third-miss dialog, its confirmation also
		// offers Cancel, which closes the dialog and keeps the stored data.
		ImageButton gestureClearBtn = (ImageButton)findViewById( R.id.gesture_clear_btn );
		if( isAlerdyRegist ){
			gestureClearBtn.setVisibility( View.VISIBLE );
		}
		gestureClearBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( mainContext );
				alertDialogBuilder.setTitle( R.string.GestureClearConfirmTitle );
				alertDialogBuilder.setMessage( R.string.GestureClearConfirmMessage );
				alertDialogBuilder.setPositiveButton(R.string.dialogOK ,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dataDelete();
						Intent i = new Intent( getApplication(), LoginActivity.class);
				        startActivity(i);
				        GestureActivity.this.finish();
					}
				});
				alertDialogBuilder.setNegativeButton(R.string.dialogCancel ,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});

				alertDialogBuilder.setCancelable( false );
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();

			}

		});


		// ジェスチャ統合管理マネージャー
		gestureLayoutWrapper = new GestureLayoutManager();


		// 既定のジェスチャボタン群をコンテナに設定する
		ArrayList<GestureBtn> GestureBtnArray = new ArrayList<GestureBtn>();

		
		// ボタン個数
		int btnTotal = 9;
		
		
		// リソースフレームワークを呼び出す
		Resources res = getResources();

		
		// ボタン群作成
		for(int index = 0 ; index < btnTotal ; index++ ){
			
			
			// リソース名からIDを取得する
			int btnId = res.getIdentifier( "gesturebtn" + index, "id", getPackageName() );

			
			// XMLに定義したボタンインスタンスを呼び出す
			GestureBtn btn = (GestureBtn) findViewById( btnId );

			
			// ボタン番号を設定する
			btn.setBtnId( index );

			
			// ボタン群配列に登録
			GestureBtnArray.add( btn );
			
		}

		
		// ダイレクション表示ボタンジェスチャー群を設定する
		ArrayList<Direction> direcitonArray = new ArrayList<Direction>();
		// Buttons, direction markers and row containers are looked up by the names
		// "gesturebtn0"…"gesturebtn8", "direction0"…"direction8" and
		// "gestureContainer0"…"gestureContainer2". Row r therefore gets buttons 3r, 3r+1 and 3r+2
		// (row 1 gets 3, 4, 5), and the list position equals the id given by setBtnId.
		for(int index = 0 ; index < btnTotal ; index++ ){
			
			
			// リソース名からIDを取得する
			int id = res.getIdentifier( "direction" + index, "id", getPackageName() );

			
			// XMLに定義したダイレクションを呼び出す
			Direction direction = (Direction)findViewById( id );

			
			// ダイレクション配列群に登録
			direcitonArray.add( direction );
			
		}

		
		// 行方向のボタン群の個数
		int varticalLineCount = 3;
		
		
		// ボタン群をタッチジェスチャに登録する
		for(int index= 0 ; index < varticalLineCount ; index++){
			
			// リソース名からIDを取得する
			int btnId = res.getIdentifier( "gestureContainer" + index, "id", getPackageName() );

			// ボタンコンテナ群のインスタンス
			GestureBtnContainer container = (GestureBtnContainer)findViewById( btnId );
			
			// タッチジェスチャ管理下に登録する
			gestureLayoutWrapper.setViewGroup( 
					mainContext, 
					(FrameLayout)findViewById( R.id.gestureContainerParrent ),
					container,
					GestureBtnArray.get( varticalLineCount*index ) ,
					GestureBtnArray.get( varticalLineCount*index+1 ), 
					GestureBtnArray.get( varticalLineCount*index+2 ), 
					direcitonArray.get( varticalLineCount*index ) , 
					direcitonArray.get( varticalLineCount*index+1 ), 
					direcitonArray.get( varticalLineCount*index+2 ));

		}

		
		// インフォメーションボタン
		ImageButton infoBtn = (ImageButton)findViewById( R.id.infoBtn );
		// Opens CountActivity without finishing, so this board stays underneath it.
		infoBtn.setOnClickListener(new View.OnClickListener(){
			
			
			@Override
			public void onClick( View v ) {

				Intent i = new Intent( getApplication() ,CountActivity.class );
				startActivity( i );
				
			}
		});
		
		// すべてのデータをリセットし、操作ボードを初期状態にする
		reset();

	}


	/*
	 * プレフ削除
	 */
	private void dataDelete(){

		// Each value is overwritten with an empty string rather than removed, and each edit is
		// committed on its own.
		sp.edit().putString(SAVED_PARITY_NAME, "").commit();
		sp.edit().putString(SAVED_IV_NAME, "" ).commit();
		sp.edit().putString(SAVED_DATA_NAME , "").commit();

	}



	/*
	 * 配列に含まれているヒット数字かを判断する。
	 */
	private Boolean seekHitTestResultArray( int seekNum ){
		// Scans all nine slots; unused slots hold -1, so only indices already recorded in the
		// current gesture match.
		for(int i=0; i<hitTestResultArray.length; i++ ){
			if(seekNum == hitTestResultArray[i] ){
				return true;
			}
		}
		return false;
	}



	/*
	 *
	 * タッチイベント処理
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {


		// タッチが途中でストップしているか判断する
		if( !touchStopFlag ){


			// ユーザ入力が離された場合の処理かの判断をする
			if( event.getAction() == MotionEvent.ACTION_UP && arrayCount > 0 ){

				// ユーザが操作を停止（手を離しているため）
				touchStopFlag = true;


				// 登録済みユーザかどうか
				if( isAlerdyRegist ){


					// touchStopFlag was set just before this, so later touches are ignored until
					// some dialog calls reset(). Any exception from checkGesture counts as a miss
					// under the same three-strike rule as a parity mismatch.
					try {

						checkGesture();

					} catch (Exception e) {

						// ミスカウントを加算
						missCount++;


						// ミス回数が3回に到達した
						if( missCount >= 3 ){
							gestureClearDialog();

						// 所定のミス回数でない
						}else{
							missGestureDialog();
						}

					}


				}


				// 初めて登録ユーザの場合
				else{

					// 入力された数字の個数が4以上である場合と4未満の場合
					if( arrayCount >= 4 ){

						// 決定ボタンを活性化する。
						okBtn.startAnimation( btnEnable );
						// Reaching four points only unlocks okBtn; the gesture is checked when OK
						// is pressed.
						isOkBtnEnable = true;

					}else{

						// 4点未満のときの表示ダイアログ
						needMore4PointDialog();


					}

					// 入力された座標から配置されているボタンとヒットしているかどうかを取得する
					int hitResult = gestureLayoutWrapper.hitTest( event.getX(), event.getY() - statuBarHeight );

					// すべてのボタンにヒットしていないかのチェックをする
					if( hitResult == -1 ){


						// 最後まで描かれていたTouchLineをビューから排除する
						curentDrawLineViewContainer.removeView();


					}

				}

			// 指でタッチ、もしくは動作させている場合の処理（指が離されていない場合）
			}else if (event.getAction()==MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE ) {

				// ステータスバーの高さを取得する。
				// このステータスバーの高さによって、ズレて取得される座標を補正するため。
				if( statuBarHeight == 0){
					// Measured on the first DOWN or MOVE and then cached; because 0 also means
					// "not yet measured", a reported height of 0 is requested again on each event.
					// The offset is subtracted from every y so that touch points match the board's
					// coordinates.
					statuBarHeight = Util.getStatusBarHeight( getWindow() );
				}

				// 入力された座標から配置されているボタンとヒットしているかどうかを取得する
				int hitResult = gestureLayoutWrapper.hitTest( event.getX(), event.getY() - statuBarHeight );

				// A touch between buttons, on the last hit button or on an already used button
				// records nothing; only the trailing line below still follows the finger.
				if(hitResult == -1){

					// どのボタンにも指が位置していない場合は何もしない

				}else if( parentMoveBtnNumber == hitResult ){

					// 親動作ボタンと同じボタン上にある場合は何もしない

				}else{


					// 親動作ボタンとヒットしたボタンが違う場合の処理が行われる


					// 入力されたボタンがすでに入力歴があるかを判断する
					Boolean breakFlag = seekHitTestResultArray( hitResult );

					// すでに含まれていた場合
					if( breakFlag ){

						// 何も変わらない。離れるまでその場所から動きなし



					// 新規入力ボタンの場合
					}else{

						// Buttons are numbered row by row, so the pairs below are the 16 straight
						// jumps over a middle button, such as 0 to 2 over 1 or 2 to 6 over 4. An
						// unused middle button is recorded first: going from 0 straight to 2
						// stores 1 then 2, and arrayCount grows by two. fixBetweenFlag notes that
						// such an insert happened.
						Boolean fixBetweenFlag = false;

						// 親動作ボタンがある場合、間に挟まれた未入力のボタンを補完する
						if( parentMoveBtnNumber != -1 ){



							// 移動判定
							if( parentMoveBtnNumber == 0 && hitResult == 2 && !seekHitTestResultArray( 1 )){
								hitTestResultArray[ arrayCount++ ] = 1;
								fixBetweenFlag = true;
							}



							if( parentMoveBtnNumber == 0 && hitResult == 6 && !seekHitTestResultArray( 3 )){

								hitTestResultArray[arrayCount++] = 3;
								fixBetweenFlag = true;

							}

							if( parentMoveBtnNumber == 0 &&  hitResult == 8 && !seekHitTestResultArray(4)){

								hitTestResultArray[ arrayCount++] = 4;
								fixBetweenFlag = true;

							}

							if( parentMoveBtnNumber == 1 &&  hitResult == 7 && !seekHitTestResultArray(4)){

								hitTestResultArray[ arrayCount++] = 4;
								fixBetweenFlag = true;
							}

							if( parentMoveBtnNumber == 2 &&   hitResult == 0 && !seekHitTestResultArray(1)){

								hitTestResultArray[arrayCount++] = 1;
								fixBetweenFlag = true;

							}

							if( parentMoveBtnNumber == 2 &&  hitResult == 8 && !seekHitTestResultArray(5)){

								hitTestResultArray[arrayCount++] = 5;
								fixBetweenFlag = true;

							}

							if( parentMoveBtnNumber == 2 &&  hitResult == 6 && !seekHitTestResultArray(4)){

								hitTestResultArray[arrayCount++] = 4;
								fixBetweenFlag = true;

							}

							// Horizontal and vertical jumps through the centre, such as 3 to 5 or
							// 1 to 7, and their reverses, all insert 4.
							if( parentMoveBtnNumber == 3 &&  hitResult == 5 && !seekHitTestResultArray(4)){

								hitTestResultArray[arrayCount++] = 4;
								fixBetweenFlag = true;

							}

							if( parentMoveBtnNumber == 5 &&   hitResult == 3 && !seekHitTestResultArray(4)){

								hitTestResultArray[arrayCount++] = 4;
								fixBetweenFlag = true;
							}

							if( parentMoveBtnNumber == 6 &&   hitResult == 0 && !seekHitTestResultArray(3)){

								hitTestResultArray[arrayCount++] = 3;
								fixBetweenFlag = true;

							}

							if( parentMoveBtnNumber == 6 &&  hitResult == 8 && !seekHitTestResultArray(7)){

								hitTestResultArray[arrayCount++] = 7;
								fixBetweenFlag = true;

							}

							if( parentMoveBtnNumber == 6 &&  hitResult == 2 && !seekHitTestResultArray(4)){

								hitTestResultArray[arrayCount++] = 4;
								fixBetweenFlag = true;

							}

							if( parentMoveBtnNumber == 7 &&  hitResult == 1 && !seekHitTestResultArray(4)){

								hitTestResultArray[arrayCount++] = 4;
								fixBetweenFlag = true;

							}

							if( parentMoveBtnNumber == 8 &&  hitResult == 6 && !seekHitTestResultArray(7)){

								hitTestResultArray[arrayCount++] = 7;
								fixBetweenFlag = true;
							}

							if( parentMoveBtnNumber == 8 &&  hitResult == 2 && !seekHitTestResultArray(5)){

								hitTestResultArray[arrayCount++] = 5;
								fixBetweenFlag = true;
							}

							if( parentMoveBtnNumber == 8 &&  hitResult == 0 && !seekHitTestResultArray(4)){

								hitTestResultArray[arrayCount++] = 4;
								fixBetweenFlag = true;
							}



						}

						// ヒット記録する
						hitTestResultArray[arrayCount] = hitResult;

						// 画像差し替えボタン管理クラスに対してボタン画像交換操作を行う。
						gestureLayoutWrapper.setBtnChange( hitResult );

						// 入力済みのボタンがある場合
						if( arrayCount > 0 ){

							// The finished line runs from the button hit before this one; when a
							// middle button was inserted, that button sits at arrayCount-2,
							// because arrayCount-1 now holds the middle button.
							int priviousPosition = hitTestResultArray[ arrayCount-1 ];
							if( fixBetweenFlag ){
								priviousPosition = hitTestResultArray[ arrayCount-2 ];
							}

							// 親動作ボタン中心の座標を取得する
							Point previousCenterPoint = gestureLayoutWrapper.getGlobalPosition( priviousPosition );

							// 未選択ボタン中心座標を取得する
							Point currentCenterPoint_ = gestureLayoutWrapper.getGlobalPosition( hitResult );

							// dx dyから角度を取得する。
							// 親ボタンの中心からみた、現在未選択ボタンまでの角度
							int dx = currentCenterPoint_.x - previousCenterPoint.x;
							int dy = currentCenterPoint_.y - previousCenterPoint.y;
							// atan2 gives the angle in radians with screen y pointing down,
							// converted here to degrees: a button directly right gives 0, directly
							// below gives 90 and directly left gives 180.
							float radian =  (float)Math.atan2( dy , dx );
							double angle = radian*180.0/Math.PI;


							// アニメーション
							this.curentDrawLineViewContainer.rotationAndScale(
								(float) angle ,
								previousCenterPoint ,
								currentCenterPoint_
							);

							// Direction markers receive angle+90, so a move to the right is passed
							// as 90 and a move straight down as 180. An inserted middle button
							// gets the same direction as the real previous button.
							priviousPosition = hitTestResultArray[ arrayCount-1 ];


							// 方向示唆ボタンの画像を入れ替える
							gestureLayoutWrapper.setBtnChangeWithDirection( priviousPosition , (int)angle+90 );

							// 補完したボタンにも方向を再セット
							if( fixBetweenFlag ){

								priviousPosition = hitTestResultArray[ arrayCount-2 ];
								gestureLayoutWrapper.setBtnChangeWithDirection( priviousPosition , (int)angle+90 );

							}

						}


						// コンテナReLayout
						FrameLayout continerFrameLayout = (FrameLayout)findViewById( R.id.gestureContainerParrent );

						// ラインレイアウト管理リストにライン管理コンテナを追加する
						curentDrawLineViewContainer = new TouchLineContainer( mainContext , continerFrameLayout);
						// Each hit starts a new line anchored at that button and adds it to
						// lineSavedArray so that reset() can remove it; this new line then follows
						// the finger until the next hit.
						lineSavedArray.add( curentDrawLineViewContainer );


						// 選択されたボタンの座標を取得する。（この地点が矢印の始点になる）
						Point currentCenterPoint = gestureLayoutWrapper.getBtnPosition( hitResult );
						// The starting point comes from getBtnPosition, not from the
						// getGlobalPosition used for angles.
						curentDrawLineViewContainer.setPadding( currentCenterPoint.x , currentCenterPoint.y , currentCenterPoint.x , currentCenterPoint.y );

						// カウンタ上昇 （ヒットした回数）
						arrayCount++;

						// 親動作ボタン群を入れ替え
						parentMoveBtnNumber = hitResult;

					}

				}


				// 親ボタンがあった場合
				if( parentMoveBtnNumber != -1 && curentDrawLineViewContainer != null){

					// 親ボタンのグローバル座標を取得する
					Point parentBtnCenterPoint = gestureLayoutWrapper.getGlobalPosition( parentMoveBtnNumber );

					// タッチロケーション
					Point touchPoint = new Point( (int)event.getX() ,  (int)(event.getY() - statuBarHeight) );

					// dx dyから角度を取得する。
					// 親ボタンの中心からみた、現在指さしているタッチロケーションまでの角度
					int dx = touchPoint.x - parentBtnCenterPoint.x;
					// Same angle formula as above, but measured from the last hit button to the
					// raw finger position, so every DOWN or MOVE re-rotates and stretches the
					// trailing line toward the finger.
					float radian =  (float)Math.atan2( touchPoint.y - parentBtnCenterPoint.y , dx );
					double degree = radian*180.0/Math.PI;

					// アニメーション
					curentDrawLineViewContainer.rotationAndScale(
						(float) degree ,
						parentBtnCenterPoint ,
						touchPoint
					);

				}


			}
		}
		return false;
	}






	/*
	 *
	 * 汎用ネットワーク通信 コールバック
	 */
	@Override
	public void onBackgroundTaskFinish(Map responseMap) {

		String multiLoginErrorCode = (String)responseMap.get("multiLoginErrorCode");
		// "1" repeats the login with the credentials held in the _decompression fields instead of
		// reading the session values.
		if( multiLoginErrorCode != null && responseMap.get("multiLoginErrorCode").equals("1") ){

			Util.doNodLogin( mainContext, userID_decompression, password_decompression);

		}else{

			// セッションID
			String sessionid = (String) responseMap.get( "sessionid" );
			String portal_autologin = (String) responseMap.get( "portal_autologin" );
			String portal_siteRememberMeService = (String) responseMap.get( "portal_siteRememberMeService" );


			// Only when all three session values are present does it open them in a browser as
			// query parameters and finish this screen; if any is missing, Util.loginErrorDialog is
			// shown and the screen stays open.
			if( sessionid != null && portal_autologin != null && portal_siteRememberMeService != null ){


				Uri uri = Uri.parse("https://www.ondemand.example/share/restore/?sid="+sessionid+"&pal="+portal_autologin+"&rem="+portal_siteRememberMeService);

				Intent i = new Intent (Intent.ACTION_VIEW, uri);			//ブラウザ起動準備
				startActivity(i);																	//ブラウザ起動

				this.finish();


			}else{
				Util.loginErrorDialog( mainContext );
			}


		}
	}


	// 戻るボタンの処理
	private void backAction(){

		// リテイク画面
		if( reInputFlag ){

			// リテイク状態から初期画面へ
			reset();

		// リテイクではない画面。かつ、導出ユーザではないかの判断を行う
		}else if( !isAlerdyRegist ){

			// 説明画面へ
			Intent i = new Intent( this.getApplication(), ExplanationActivity.class);
			// A first-time user who backs out of the first entry goes to ExplanationActivity with
			// the same ID and password extras that came in; during confirmation entry, reset()
			// returns to the first entry instead.
			i.putExtra( LoginActivity.INTENT_EXTRA_USERID , userID );
			i.putExtra( LoginActivity.INTENT_EXTRA_PASSWORD , password );
			startActivity( i );

			GestureActivity.this.finish();

		}else{

			// A returning user simply closes the screen.
			GestureActivity.this.finish();
		}


	}



	// 汎用ネットワークエラー
	@Override
	public void onBackgroundTaskError( int reason ) {

		// RESON_NETWORK_ERROR gets the network dialog; every other reason code is shown as a
		// server error.
		if( reason == BackgourndTaskListener.RESON_NETWORK_ERROR ){

			Util.netWorkErrorDialog( mainContext );

		}else {

			Util.serverErrorDialog( mainContext );

		}
	}


	// バックキーイベント
	@Override
	public boolean onKeyDown( int keyCode , KeyEvent event )
	{
	  // Back runs backAction() without calling super.onKeyDown, and the method returns false for
	  // every key.
	  if ( keyCode == KeyEvent.KEYCODE_BACK ){
	    backAction();
	  }
	  return false;
	}




}
