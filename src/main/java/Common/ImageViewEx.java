/*
 * ImageView that draws its bitmap through a matrix so it can be rotated about centerPoint and
 * stretched horizontally. Both transform methods build a fresh matrix on every call. The matrix
 * moves centerPoint to the origin, scales and/or rotates, moves back, and then the view is
 * redrawn. centerPoint must hold a point before either method is called, because both dereference
 * it.
 */
package Common;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ImageViewEx extends ImageView{

	protected Point centerPoint;
	
	public ImageViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ImageViewEx(Context context) {
		super(context);
		init();
	}
	
	private void init(){
	    setMinimumWidth(800);
	    setMinimumHeight(800);
	    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    params.setMargins(0, 0, 800, 800);
	    setLayoutParams(params);
	    setScaleType(ScaleType.MATRIX);
	}

	private int pointToPointDistance(Point aPoint, Point bPoint){
		int x = (aPoint.x - bPoint.x);
		int y = (aPoint.y - bPoint.y);
		// Euclidean distance truncated to an int, e.g. offsets of 3 and 4 give 5.
		int distance = (int)Math.sqrt((x*x + y*y));
		return distance;
	}
	
    public void setRotationAndScale(float angle, Point currentPoint, Point touchPoint) {
    	Matrix mtrx = new Matrix();
        mtrx.preTranslate(-centerPoint.x, -centerPoint.y);
        int distance = pointToPointDistance(currentPoint, touchPoint);
        
        // Only x is scaled, by the touch distance over centerPoint.x; e.g. points 300 apart with
        // centerPoint.x of 150 give a scale of 2.0.
        float scale = (float)distance/centerPoint.x;
        
        mtrx.postScale(scale, 1.0F);
        mtrx.postRotate(angle);
        mtrx.postTranslate(centerPoint.x, centerPoint.y);
        setImageMatrix(mtrx);
        this.invalidate();
	}
    
    @Override
    public void setRotation(float angle) {
    	Matrix mtrx = new Matrix();
        mtrx.preTranslate(-centerPoint.x, -centerPoint.y);
        mtrx.postRotate(angle);
        mtrx.postTranslate(centerPoint.x, centerPoint.y);
        setImageMatrix(mtrx);
        this.invalidate();
	}
}
