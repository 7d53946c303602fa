/*
 * An ImageView for one gesture button. It switches between a normal and an "on" drawable chosen by
 * btnId, and reports a hit rectangle inset from its bounds that GestureBtnContainer uses for hit
 * tests and button positions.
 */
package jp.cytetec.layoutParts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import jp.or.evnedor.android.nod.R;

public class GestureBtn extends ImageView {

	/**
	 * Indexes both drawable arrays, so it must lie in 0–8; it defaults to 0 until setBtnId is
	 * called.
	 */
	private int btnId;
	
	/**
	 * This array and the next run in parallel: the same index gives a button's normal and selected
	 * drawable.
	 */
	private int[] normalBtnImageArray = {R.drawable.gesture_btn0,R.drawable.gesture_btn1,R.drawable.gesture_btn2,R.drawable.gesture_btn3,R.drawable.gesture_btn4,R.drawable.gesture_btn5,R.drawable.gesture_btn6,R.drawable.gesture_btn7,R.drawable.gesture_btn8};	
	private int[] selectedBtnImageArray = {R.drawable.gesture_btn0_on,R.drawable.gesture_btn1_on,R.drawable.gesture_btn2_on,R.drawable.gesture_btn3_on,R.drawable.gesture_btn4_on,R.drawable.gesture_btn5_on,R.drawable.gesture_btn6_on,R.drawable.gesture_btn7_on,R.drawable.gesture_btn8_on};
	
	public GestureBtn( Context context, AttributeSet attrs )
	{
		super(context,attrs);
	}
	
	public void setBtnId(int id)
	{
		btnId = id;
	}
	
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);

	}
	
	public void setSelectedImage()
	{
		setImageResource(selectedBtnImageArray[btnId]);
	}
	
	public void setNormalImage()
	{
		setImageResource(normalBtnImageArray[btnId]);
	}
	
	//boardのオフセット値からヒットテスト座標の取得
	public Rect getRect()
	{
		// Converts 22 dp to pixels, dropping any fraction when cast to int. At density 2.0 that is
		// 44 px, so a button spanning 0–200 in its parent gets a hit rectangle from 44 to 156.
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,22,getResources().getDisplayMetrics());
		int spacePixel = (int)px;
		return new Rect(getLeft()+spacePixel,getTop()+spacePixel,getRight()-spacePixel,getBottom()-spacePixel);
	}
}
