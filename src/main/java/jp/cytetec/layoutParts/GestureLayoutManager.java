/*
 * Gathers up to three button rows, each a GestureBtnContainer with three GestureBtn views and
 * three Direction images, and numbers their buttons 0–8 as row × 3 + column. The order of
 * setViewGroup calls fixes each row's number. Hit tests, highlighting, the direction arrows and
 * resets all map a place number back to its row and column through btnNum.
 */
package jp.cytetec.layoutParts;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class GestureLayoutManager 
{
	private Context mainContext;

	private ArrayList<GestureBtnContainer> containerList = new ArrayList<GestureBtnContainer>();
	/**
	 * Replaced on every setViewGroup call, so the layout passed last supplies the offset for every
	 * container.
	 */
	FrameLayout parentContainer;
	/**
	 * Kept parallel to containerList: the same row index gives a row's container and its arrows.
	 */
	private ArrayList<ArrayList<Direction>> directionImageArray = new ArrayList<ArrayList<Direction>>();
	
	/**
	 * The number of buttons per row, used to split place numbers into a row (division) and a
	 * column (remainder).
	 */
	private final int btnNum = 3;
	
	public GestureLayoutManager()
	{
		
	}
	
	public void setViewGroup(Context _context, FrameLayout _parentContainer, GestureBtnContainer container, GestureBtn btn0, GestureBtn btn1,GestureBtn btn2, Direction image0, Direction image1, Direction image2)
	{
		mainContext = _context;
		
		ArrayList<GestureBtn> btnArray = new ArrayList<GestureBtn>();
		// The order btn0, btn1, btn2 sets the column indexes 0, 1 and 2.
		btnArray.add(btn0);btnArray.add(btn1);btnArray.add(btn2);
		
		container.setChildButton(btnArray);

		ArrayList<Direction> array = new ArrayList<Direction>();
		array.add(image0);array.add(image1);array.add(image2);
		
		directionImageArray.add(array);
		
		parentContainer = _parentContainer;
		containerList.add(container);
	}
	
	public int hitTest(float x, float y)
	{
		int i;
		for(int y1 = 0; y1 < containerList.size(); y1++)
		{
			// The parent offset is read on the first hit test, after layout, and is never
			// refreshed after that.
			if(!containerList.get(y1).isSetParentLeftTop)
				containerList.get(y1).setParentLeftAndTop(parentContainer.getLeft(),parentContainer.getTop());
						
			i = containerList.get(y1).hitTest(x, y);
			
			if ( i != -1 )
			{
				// For example, button 2 in the second container (y1 = 1) gives 1 × 3 + 2 = 5.
				return ( y1 * btnNum ) + i;
			}
		}
		return -1;
	}
	
	//placeNumに対応するボタンの座標を返す
	public Point getBtnPosition(int placeNum)
	{
		GestureBtnContainer countainer;
		//ぶっちゃけ固定
		if(placeNum >= 0 && placeNum <= 2)
		{
			countainer = containerList.get(0);
		}
		else if(placeNum >= 3 && placeNum <= 5)
		{
			countainer = containerList.get(1);
		}
		else
		{
			countainer = containerList.get(2);
		}
		// For example, place 7 picks the third container and its button 7 % 3 = 1.
		return countainer.getBtnPosition(placeNum % btnNum);
	}
	
	public Point getGlobalPosition(int placeNum)
	{
		GestureBtnContainer countainer;
		if(placeNum >= 0 && placeNum <= 2)
		{
			countainer = containerList.get(0);
		}
		else if(placeNum >= 3 && placeNum <= 5)
		{
			countainer = containerList.get(1);
		}
		else
		{
			countainer = containerList.get(2);
		}
		// The same row choice as getBtnPosition, but the point includes the parent offset.
		return countainer.getGlobalBtnPosition(placeNum % btnNum);
	}
	
	public void setBtnChange(int btnPlace)
	{
		//押したボタンの画像
		int index = btnPlace / btnNum;
		GestureBtnContainer currentcontainer = containerList.get(index);
		currentcontainer.setPressImage( btnPlace % btnNum );
	}
	
	public void setBtnChangeWithDirection(int btnPlace,int angle)
	{
		setBtnChange(btnPlace);
		//押したボタンの画像
		int index = btnPlace / btnNum;		
		ArrayList<Direction> array = directionImageArray.get(index);
		Direction direction = array.get(btnPlace % btnNum);		
		// The arrow for the pressed button is shown and turned by angle degrees.
		direction.setVisibility(View.VISIBLE);
		direction.setRotation(angle);
		
	}
	
	public void setBtnReset()
	{
		// Restores every button's normal image and hides all arrows with GONE, so they also take
		// no layout space.
		for(int i = 0;i < containerList.size(); i++)
		{
			containerList.get(i).setBtnReset();
		}
		for(int i = 0;i < directionImageArray.size(); i++)
		{
			ArrayList<Direction> array = directionImageArray.get(i);
			for(int y = 0; y < array.size();y++)
				array.get(y).setVisibility(View.GONE);
		}
		
	}
}
