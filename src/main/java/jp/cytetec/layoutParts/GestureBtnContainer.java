/*
 * A FrameLayout that holds one row of GestureBtn views and tests touch points against their inset
 * rectangles. It offsets those rectangles by its own position plus an enclosing layout offset set
 * through setParentLeftAndTop. setChildButton must be called before any other method, since the
 * list is otherwise null. hitTest returns the index of the first button that contains the point,
 * or -1.
 */
package jp.cytetec.layoutParts;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class GestureBtnContainer extends FrameLayout 
{
	private ArrayList<GestureBtn> btnList;
	private int parentLeft = 0;
	private int parentTop = 0;
	
	/**
	 * Public so GestureLayoutManager can tell whether the parent offset has already been applied.
	 */
	public Boolean isSetParentLeftTop = false;
	
	public GestureBtnContainer(Context context, AttributeSet attrs)
	{
		super(context,attrs);
	}
	
	/**
	 * 子ボタンのリストを参照渡し
	 * @param _btnList
	 */
	public void setChildButton(ArrayList<GestureBtn> _btnList)
	{
		btnList = _btnList;
	}
	
	public int hitTest(float x, float y)
	{
		Rect myRect = getRect();
		
		for ( int i = 0; i < btnList.size(); i++ ) 
		{
			Rect btnRect = btnList.get(i).getRect();
			
			// A button's rectangle is relative to this container, so only the container's left and
			// top are added. With the container at left 100 and a button rectangle of 44–156, x
			// from 144 to 256 inclusive matches.
			if ( x >= btnRect.left + myRect.left && x <= btnRect.right + myRect.left ) 
			{
				if ( y >= btnRect.top + myRect.top && y <= btnRect.bottom + myRect.top )
				{
					return i;
				}
			}
		}
		// Points in the 22 dp margins or outside every button give -1.
		return -1;	
	}
	
	public void setPressImage(int index)
	{
		btnList.get(index).setSelectedImage();
	}
	
	public void setBtnReset()
	{
		for(int i = 0;i < btnList.size(); i++)
		{			
			btnList.get(i).setNormalImage();
		}
	}
	
	private Rect getRect()
	{
		// The parent offset stays 0 until setParentLeftAndTop is called.
		return new Rect(getLeft() + parentLeft, getTop() + parentTop,getLeft() + getWidth() + parentLeft, getTop() + getHeight() + parentTop);		
	}
		
	public void setParentLeftAndTop(int left,int top)
	{
		parentLeft = left;
		parentTop = top;
		isSetParentLeftTop = true;
	}
	
	public Point getBtnPosition( int placeNum )
	{
		// Returns the top-center of the inset rectangle in container coordinates. For example, a
		// rectangle of 44–156 with top 44 gives (100,44).
		Rect btnRect = btnList.get( placeNum ).getRect();
		int width = btnRect.right - btnRect.left;
		return new Point(btnRect.left + (width / 2),btnRect.top);
	}
	
	public Point getGlobalBtnPosition(int placeNum)
	{
		Point point = getBtnPosition(placeNum);
		// Only the parent offset is added here, not this container's own left and top.
		return new Point(point.x + parentLeft,point.y + parentTop);
	}
}
