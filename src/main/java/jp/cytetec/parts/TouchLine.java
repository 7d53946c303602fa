/*
 * Image view showing the touch line drawable, with its inherited centerPoint set to (0, 34).
 */
package jp.cytetec.parts;

import Common.ImageViewEx;

import android.content.Context;
import android.graphics.Point;

import jp.or.evnedor.android.nod.R;

class TouchLine extends ImageViewEx
{

	public TouchLine(Context context)
	{
		super(context);
		centerPoint = new Point(0, 34);
		setImageResource(R.drawable.touch_line);
	}
}
