/*
 * Draws a touch line and its end point as two image views placed in a supplied frame layout. The
 * constructor builds and inserts both views. rotationAndScale reshapes them through image matrices
 * from two points and an angle, while setPadding and removeView act on both together.
 */
package jp.cytetec.parts;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.or.evnedor.android.nod.R;

public class TouchLineContainer
{
	private final float LINE_WIDTH = 1.0f;
	/**
	 * Half of this, 34 by integer division, is the shift that pivots each drawable about its
	 * middle row.
	 */
	private final int LINE_HEIGHT = 68;
	private FrameLayout myContainerLayout = null;
	private ImageView lineView = null;
	private ImageView linePointView = null;

	public TouchLineContainer(Context context, FrameLayout containerLayout)
	{
		myContainerLayout = containerLayout;
		lineView = new ImageView(context);
		lineView.setImageResource(R.drawable.touch_line);
		lineView.setMinimumWidth(800);
		lineView.setMinimumHeight(800);
		
		// Both views share this one params object, so the second setMargins call rewrites
		// identical margins.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 800, 800);
		lineView.setLayoutParams(params);
		lineView.setScaleType(ImageView.ScaleType.MATRIX);
		
		linePointView = new ImageView(context);
		linePointView.setImageResource(R.drawable.touch_line_point);
		linePointView.setMinimumWidth(800);
		linePointView.setMinimumHeight(800);
		params.setMargins(0, 0, 800, 800);
		linePointView.setLayoutParams(params);
		linePointView.setScaleType(ImageView.ScaleType.MATRIX);

		// Each insert goes to index 0, so lineView ends up first and linePointView second, ahead
		// of any earlier children.
		myContainerLayout.addView(linePointView, 0);
		myContainerLayout.addView(lineView, 0);
	}
	
	private int pointToPointDistance(Point aPoint, Point bPoint)
	{
		int x = aPoint.x - bPoint.x;
		int y = aPoint.y - bPoint.y;
		int distance = (int)Math.sqrt(x * x + y * y);
		return distance;
	}
	
	private Point distance(Point aPoint, Point bPoint)
	{
		int x = aPoint.x - bPoint.x;
		int y = aPoint.y - bPoint.y;
		return new Point(x, y);
	}


	public void removeView()
	{
		myContainerLayout.removeView(lineView);
		myContainerLayout.removeView(linePointView);
	}
	
	public void setPadding(int left, int top, int right, int bottom)
	{
		lineView.setPadding(left, top, right, bottom);
		linePointView.setPadding(left, top, right, bottom);
	}
	
	public void rotationAndScale(float angle, Point currentPoint, Point touchPoint)
	{
		Matrix mtrx = new Matrix();
		mtrx.preTranslate(0, -LINE_HEIGHT / 2);
		int distance = pointToPointDistance(currentPoint, touchPoint);
		// With LINE_WIDTH 1.0 this is the distance times 1.01: points (0,0) and (30,40) give
		// distance 50 and scale 50.5.
		float scale = (float)distance / LINE_WIDTH * 1.01f;
    	mtrx.postScale(scale, 1.0f);
		mtrx.postRotate(angle);
		mtrx.postTranslate(0, LINE_HEIGHT / 2);
		lineView.setImageMatrix(mtrx);
		
		// An offset of (30,40) moves the rotated point image to (30, 74) once the 34 pixel shift
		// is added back.
		Point pointDistance = distance(touchPoint, currentPoint);
		Matrix mtrx2 = new Matrix();
		mtrx2.preTranslate(0, -LINE_HEIGHT / 2);
		mtrx2.postRotate(angle);
		mtrx2.postTranslate(pointDistance.x, pointDistance.y + LINE_HEIGHT / 2);
		linePointView.setImageMatrix(mtrx2);
		linePointView.invalidate();
		
		lineView.invalidate();
	}
}
