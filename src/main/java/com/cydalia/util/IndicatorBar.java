package com.cydalia.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dalvaza.R;

public class IndicatorBar extends LinearLayout
{
	private Context mContext;
	private Drawable selected;
	private Drawable unselected;
	private Drawable IndicatorNull;
	private boolean orientationToRight =true; //方向是否向右 递增
	private int MaxSize=11;           //最大显示控件数
	private int EachSideSize = 5;
	private int MidPos = 5 ; //超出时在中间点显示
	private int MaxLeftPos = 4; //超出时 ，第一页的时候﻿MaxLeftPos个之前显示选取点
	private int ActualSize;           //实际控件数
	private int IndicatorSize ;          //显示控件数
	private int LastSelectPos =  0;
	private int space = -1;          //两indicator图标之间的空间，默认为-1即不设置
	
	public IndicatorBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		selected = getResources().getDrawable(R.drawable.selected);   //目前选定的指示图标
		unselected = getResources().getDrawable(R.drawable.unselected);  //未选定的指示图标
		IndicatorNull = getResources().getDrawable(R.drawable.indicatornull);
	}
	
	public void setDrawableResource(int ResSelected, int ResUnselected){
		selected = getResources().getDrawable(ResSelected);   //目前选定的指示图标
		unselected = getResources().getDrawable(ResUnselected);  //未选定的指示图标
	}
	
	public void setSize(int size){
		removeAllViews(); 
		ActualSize = size;
		if(size > MaxSize)
		{
			size = MaxSize;
		}
			
		IndicatorSize = size;  //indicator显示的大小
		
		if(MaxSize < ActualSize)
		{
			//---加入空格，当用户点到第MaxSize/2个之后，空格后部Indicator选取点居中显示
			for (int i = 0; i < MidPos; ++i)
			{
				WccImageView image = new WccImageView(mContext);
				image.setImageDrawable(unselected);
				addView(image);
			}
			WccImageView image = new WccImageView(mContext);
			image.setImageDrawable(IndicatorNull);
			addView(image);
			for (int i = MidPos+1; i < MaxSize; ++i)
			{
				WccImageView image1 = new WccImageView(mContext);
				image1.setImageDrawable(unselected);
				addView(image1);
			}
			
		}
		else{
			for (int i = 0; i < IndicatorSize; ++i)
			{
				WccImageView image = new WccImageView(mContext);
				image.setImageDrawable(unselected);
				if(space != -1)
				{
					image.setPadding(space, 0, space, 0);
				}
				addView(image);
			}
		}
		if(size <= 1)
			setVisibility(View.GONE);
		else
			setVisibility(View.VISIBLE);
	}
	
	//更新Indicator的外观 选中项,作用为更新indicator的显示
	public void updateViews(int selectPos)
	{		
		if(ActualSize > 0)
		{
			if(LastSelectPos > selectPos)
				orientationToRight = false;
			else
				orientationToRight = true;
			LastSelectPos = selectPos;
			int RemainNum = ActualSize - selectPos ; //剩余的未显示的图标数目
			int pos = 0;
			if(RemainNum <= EachSideSize){
				pos = IndicatorSize - RemainNum;   //在右侧RemainNum之内
			}else{
				if(selectPos <= MaxLeftPos)
				{
					pos = selectPos;
				}
				else
				{
					pos = MidPos;
				}
			}
			HighLightIndicator(pos,selectPos);
		}
	}
	
	private void HighLightIndicator(int pos,int selectPos){
		for (int i = 0; i < MidPos;++i)
		{
			if(i >= IndicatorSize)
				break;
			((WccImageView) getChildAt(i)).setImageDrawable(unselected);
		}

		for (int i = MidPos+1; i < IndicatorSize;++i)
		{
			((WccImageView) getChildAt(i)).setImageDrawable(unselected);
		}
		if(MaxSize >= ActualSize && MidPos < IndicatorSize)
			((WccImageView) getChildAt(MidPos)).setImageDrawable(unselected);
		if(MaxSize < ActualSize && pos == MidPos){
			if(orientationToRight)
				pos = MidPos - 1;
			else
				pos = MidPos+1;
		}
		((WccImageView) getChildAt(pos)).setImageDrawable(selected);
	}
	
	public void setSpace(int s){
		space = s;
	}

}
