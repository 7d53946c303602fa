/*
 * An ImageViewEx that sets its inherited centerPoint to (66,66) when built from a layout.
 */
package jp.cytetec.layoutParts;

import Common.ImageViewEx;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;

public class Direction extends ImageViewEx {

	
	public Direction(Context context, AttributeSet attrs) {
		super(context, attrs);
		centerPoint = new Point(66,66);
	}	
	
}
