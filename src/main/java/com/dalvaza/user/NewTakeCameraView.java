/*
 * Shows a captured bitmap scaled to the view width and centred vertically, then lets the user drag
 * a green crop rectangle over it while the area outside is darkened with a mask colour. The
 * rectangle is held as two opposite corners, top and bottom, which onDraw paints and getCutRect
 * turns into a Rect. A press records where the gesture started and classifies it with
 * getPointType. Each move then passes through getDynamicDistrict, which either resizes the box
 * from a corner with a fixed width-to-height ratio or shifts it whole, and then redraws.
 * setRectScaleType must be called before setBitmap, since setBitmap lays out the default box from
 * the current ratio.
 */
package com.dalvaza.user;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.dalvaza.R;
import com.cydalia.util.HardWare;

public final class NewTakeCameraView extends View implements View.OnTouchListener {
	
	String TAG = "NewTakeCameraView";
	SurfaceHolder mHolder;
	Matrix matrix = new Matrix();
	Paint mPaint = new Paint(); // 画笔
	
	/**
	 * Opposite corners of the crop box in screen pixels; onDraw and getCutRect accept them in
	 * either order on each axis.
	 */
	private int[] top = new int[2];
	private int[] bottom = new int[2];
	private Bitmap CameraBitmap,showBmp;
	private int width,height;
	/**
	 * Height of the displayed bitmap after scaling it to width rw; (rh-new_rh)/2 is the blank band
	 * above and below it.
	 */
	private int new_rh;

	int baseW = 10;// 裁剪框宽比例基数
	int baseH = 10;// 裁剪框高比例基数
	
	int MaxDistrictW = 0;// 裁剪框的宽度最大值
	int MaxDistrictH = 0;// 裁剪框的高度最大值
	/**
	 * Computed once from the initial baseW and baseH, so it stays 100 even after setRectScaleType
	 * changes the ratio.
	 */
	int MinDistrictW = baseW*10;// 裁剪框的宽度最小值
	int MinDistrictH = baseH*10;// 裁剪框的高度最小值
	int[] MaxDistrictTop = new int[2];// 裁剪框的最大区域
	int[] MaxDistrictBottom = new int[2];// 裁剪框的最大区域
	
	/**
	 * Half-size of the square touch zone around each corner and the margin around the box that
	 * still counts as a hit.
	 */
	int MaxOffset = 30;// 响应区总偏移量
	int StartPointType = PointType.Inner;// 起点响应区：-1区外，0区内，1左上角顶点，2右上角顶点，3左下角顶点，4右下角顶点
	int[] StartPoint = new int[2];// 起点
	int[] EndPoint = new int[2];// 终点
	int[] LastPoint = new int[2];// 上个点
	private int action_mode = ActionMode.None;
	int rw,rh;// 屏幕宽度和高度
	private final int maskColor;
	
	public interface PointType{
		int Outter = -1;
		int Inner = 0;
		int LeftTop = 1;
		int RightTop = 2;
		int LeftBottom = 3;
		int RightBottom = 4;
	}
	public interface ActionMode{
		int None = 0;
		int Move = 1;
		int Select = 2;
	}
	
	public NewTakeCameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		Resources resources = getResources();
		maskColor = resources.getColor(R.color.viewfinder_mask);
		box= new Rect();
		Rect outRect = new Rect();
		getWindowVisibleDisplayFrame(outRect);// 获取窗口可见区域
		rw = HardWare.getScreenWidth(context);
		rh = HardWare.getScreenHeight(context);
		
		// Until a bitmap arrives the box spans the whole screen, from (0,0) to (rw,rh).
		bottom[0] = rw;
		bottom[1] = rh;
	}
	
	/**
	 * Only 1 (10:10) and 4 (11:14) change the ratio; any other value keeps the previous one.
	 */
	public void setRectScaleType(int type){
	 	if(type == 1){// 正方形
			baseW = 10;baseH = 10;
		}else if(type == 4){// 3*4
			baseW = 11;baseH = 14;
		}
	}

   private Rect box;
	@Override
	protected void onDraw(Canvas canvas) {
		int x = 0;
		// Example: rw=1080, rh=1920 and a 3000x4000 bitmap give new_rh=1440, so the image is drawn
		// from y=240.
		int y = (rh-new_rh)/2;
		mPaint.reset();
		if(showBmp != null){
			canvas.drawBitmap(showBmp, x,y, mPaint);
		}
		
		mPaint.setColor(maskColor);
		// The mask is four rectangles: above, left of, below and right of the box, with one branch
		// per corner order; if the corners share an x or a y, no mask is drawn.
		if(bottom[0] > top[0] && bottom[1] > top[1]){
			box.set(0, 0, rw, top[1]);canvas.drawRect(box, mPaint);
			box.set(0, top[1], top[0], bottom[1]);canvas.drawRect(box, mPaint);
			box.set(0, bottom[1], rw, rh);canvas.drawRect(box, mPaint);
			box.set(bottom[0], top[1], rw, bottom[1]);canvas.drawRect(box, mPaint);
		}else if(bottom[0] > top[0] && bottom[1] < top[1]){
			box.set(0, 0, rw, bottom[1]);canvas.drawRect(box, mPaint);
			box.set(0, bottom[1], top[0], top[1]);canvas.drawRect(box, mPaint);
			box.set(0, top[1], rw, rh);canvas.drawRect(box, mPaint);
			box.set(bottom[0], bottom[1], rw, top[1]);canvas.drawRect(box, mPaint);
		}else if(bottom[0] < top[0] && bottom[1] > top[1]){
			box.set(0, 0, rw, top[1]);canvas.drawRect(box, mPaint);
			box.set(0, top[1], bottom[0], bottom[1]);canvas.drawRect(box, mPaint);
			box.set(0, bottom[1], rw, rh);canvas.drawRect(box, mPaint);
			box.set(top[0], top[1], rw, bottom[1]);canvas.drawRect(box, mPaint);
		}else if(bottom[0] < top[0] && bottom[1] < top[1]){
			box.set(0, 0, rw, bottom[1]);canvas.drawRect(box, mPaint);
			box.set(0, bottom[1], bottom[0], top[1]);canvas.drawRect(box, mPaint);
			box.set(0, top[1], rw, rh);canvas.drawRect(box, mPaint);
			box.set(top[0], bottom[1], rw, top[1]);canvas.drawRect(box, mPaint);
		}
		
		canvas.clipRect(0, 0, rw, rh);
		
		mPaint.setColor(Color.GREEN);
		mPaint.setStyle(Style.STROKE);
		mPaint.setStrokeWidth(2);
		canvas.drawRect(top[0], top[1], bottom[0], bottom[1], mPaint);
		
		super.onDraw(canvas);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
        // The start, last and end points are all set to the press position, so the first move's
        // delta is measured from here.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {// 手指按键按下，只记录初始坐标值和初始触摸点类型，不处理
    		int pointX = (int) event.getX();
    		int pointY = (int) event.getY();
        	StartPoint[0] = EndPoint[0] = LastPoint[0] = pointX;
        	StartPoint[1] = EndPoint[1] = LastPoint[1] = pointY;
        	int[] pPoint = {pointX, pointY};
        	StartPointType = getPointType(pPoint);// 获取区域值
        	
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) { // 拖动处理
        	// 未按下，不处理
        	if(StartPoint[0] == 0 && StartPoint[1] == 0){
				// StartPoint stays (0,0) until a press is recorded, so moves before any press are
				// consumed and ignored.
				return true;
			}
        	// 记录当前点作为结束点，并且记录上个点
        	int pointX = (int) event.getX();
    		int pointY = (int) event.getY();
    		
    		// The previous end point becomes LastPoint, so move mode shifts the box by the step
    		// since the last event rather than since the press.
    		LastPoint[0] = EndPoint[0];
    		LastPoint[1] = EndPoint[1];
    		EndPoint[0] = pointX;
    		EndPoint[1] = pointY;
        	getDynamicDistrict(StartPoint, LastPoint, EndPoint, top, bottom);
        	invalidate();// 自身区域重绘
        	return true;
        }else if (event.getAction() == MotionEvent.ACTION_UP) {// 手指抬起，不做处理，返回
        	return true;
        }
		return super.onTouchEvent(event);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	
	/**
	 * 获取规范化后的裁剪区域（屏幕坐标）
	 */
	public Rect getCutRect(){
		Rect outRect = new Rect();
		// Example: corners (690,1110) and (390,810) fall in the last branch and give left 390, top
		// 810, right 690, bottom 1110; if either axis is equal, an empty Rect comes back.
		if(bottom[0] > top[0] && bottom[1] > top[1]){// 右下角
				outRect.left = top[0]; outRect.top = top[1]; outRect.right = bottom[0] ; outRect.bottom = bottom[1];
		}else if(bottom[0] > top[0] && bottom[1] < top[1]){// 右上角
			outRect.left = top[0]; outRect.top = bottom[1]; outRect.right = bottom[0] ; outRect.bottom = top[1];
		}else if(bottom[0] < top[0] && bottom[1] > top[1]){// 左下角
			outRect.left = bottom[0]; outRect.top = top[1]; outRect.right = top[0] ; outRect.bottom = bottom[1];
		}else if(bottom[0] < top[0] && bottom[1] < top[1]){// 左上角
			outRect.left = bottom[0]; outRect.top = bottom[1]; outRect.right = top[0] ; outRect.bottom = top[1];
		}
		return outRect;
	}
	
	/**
	 * 传入位图，按屏幕宽度缩放后显示在视图中央区域，并计算默认裁剪区域
	 */
	public void setBitmap(Bitmap bmp){
		if(bmp != null){
			try {
				CameraBitmap = bmp;
				width = CameraBitmap.getWidth();
				height = CameraBitmap.getHeight();
				// Keeps the aspect ratio at width rw; a zero-width bitmap throws
				// ArithmeticException here, which the catch prints, leaving the old state.
				new_rh = rw * height / width;
				showBmp = Bitmap.createScaledBitmap(CameraBitmap, rw, new_rh, true);
				getDefaultDistrict(CameraBitmap, top, bottom);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 设置当前响应大模式：1：裁剪框拖动，2：控制点拖动
	 */
	public void setAction(int mode){
		// getDynamicDistrict overwrites this on every move from StartPointType, so the value set
		// here lasts only until the next drag.
		action_mode = mode;
	}
	
	/**
	 * 获取默认裁剪框,大小为比例基数的30倍,图像高度不足时取最大区域
	 */
	public void getDefaultDistrict(Bitmap bmp,int[] top,int[] bottom){
		if(bmp != null){
			CameraBitmap = bmp;
			width = CameraBitmap.getWidth();
			height = CameraBitmap.getHeight();
			new_rh = rw * height / width;
			
			MaxDistrictH = new_rh;
			// The largest allowed box is as tall as the displayed image and as wide as the ratio
			// allows; with 10:10 and new_rh=1440 that is 1440 wide, wider than a 1080 screen.
			MaxDistrictW = MaxDistrictH*baseW/baseH;
			
			MaxDistrictTop[1] = (rh-MaxDistrictH)/2;
			MaxDistrictBottom[1] = rh-(rh-MaxDistrictH)/2;
			MaxDistrictTop[0] = 0;
			MaxDistrictBottom[0] = rw;

			// 默认裁剪框为比例基数的30倍
			int DistrictH = baseH*30;
			int DistrictW = baseW*30;
			// Example: with 11:14 the default is 330x420; an image shorter than 420 on screen uses
			// the maximum box instead.
			if(new_rh < DistrictH){
				DistrictH = MaxDistrictH;DistrictW = MaxDistrictW;
			}
			
			// Centres the box on the screen, e.g. 300x300 on 1080x1920 gives corners (390,810) and
			// (690,1110).
			top[1] = (rh-DistrictH)/2;
			bottom[1] = top[1]+DistrictH;
			top[0] = (rw-DistrictW)/2;
			bottom[0] = top[0]+DistrictW;
		}
	}
	
	/**
	 *  对给定区域进行调整，保证区域在截取区域内部
	 */
	public void RegulateDistrict(int[] top,int[] bottom){

		// The size is saved first so each clamp moves both corners and keeps width and height
		// unchanged.
		int curW = bottom[0] - top[0];
		int curH = bottom[1] - top[1];
		
		if(top[0] < 0){
			top[0] = 0;
			bottom[0] = top[0] + curW;
		}
		if(top[1] < (rh-new_rh)/2){
			top[1] = (rh-new_rh)/2;
			bottom[1] = top[1] + curH;
		}
		// The right and bottom limits are checked after the left and top ones, so they decide the
		// position if the box is larger than the allowed range.
		if(bottom[0] > rw-1){
			bottom[0] = rw-1;
			top[0] = bottom[0] - curW;
		}
		// Example: rh=1920 and new_rh=1440 put the lowest allowed row at 1679.
		if(bottom[1] > rh-(rh-new_rh)/2-1){
			bottom[1] = rh-(rh-new_rh)/2-1;
			top[1] = bottom[1] - curH;
		}
	}
	
	/**
	 * 判断传入点是否超出了图像在屏幕的范围
	 */
	private boolean isOutOfBound(int[] point){
		// The bounds stay (0,0) until getDefaultDistrict runs, so before that almost every point
		// counts as out of bounds and touches are rejected.
		return (point[0] < MaxDistrictTop[0] || point[1] < MaxDistrictTop[1] || point[0] > MaxDistrictBottom[0] || point[1] > MaxDistrictBottom[1]);
	}
	
	/**
	 * 获取点所在的区域值：-1区外，0区内，1左上角顶点，2右上角顶点，3左下角顶点，4右下角顶点
	 */
	private int getPointType(int[] point){
		int n = -1;		
		// Corners are tested in the order top-left, top-right, bottom-right, bottom-left, so when
		// zones overlap on a small box the earlier corner wins. Example: with top (390,810), a
		// touch at (400,800) gives 1 and one at (500,900) gives 0.
		if(point[0] < top[0]-MaxOffset || point[0] > bottom[0]+MaxOffset || point[1] < top[1]-MaxOffset || point[1] > bottom[1]+MaxOffset || isOutOfBound(point))return n;// 超出响应区直接返回
		if(point[0] >= top[0]-MaxOffset && point[0] <= top[0]+MaxOffset && point[1] >= top[1]-MaxOffset && point[1] <= top[1]+MaxOffset)n = 1;// 左上角
		else if(point[0] >= bottom[0]-MaxOffset && point[0] <= bottom[0]+MaxOffset && point[1] >= top[1]-MaxOffset && point[1] <= top[1]+MaxOffset)n = 2;// 右上角
		else if(point[0] >= bottom[0]-MaxOffset && point[0] <= bottom[0]+MaxOffset && point[1] >= bottom[1]-MaxOffset && point[1] <= bottom[1]+MaxOffset)n = 4;// 右下角
		else if(point[0] >= top[0]-MaxOffset && point[0] <= top[0]+MaxOffset && point[1] >= bottom[1]-MaxOffset && point[1] <= bottom[1]+MaxOffset)n = 3;// 左下角
		else n = 0;
		return n;
	}

	/**
	 * 动态计算有效区域
	 */
	public void getDynamicDistrict(int[] startPoint,int[] lastPoint,int[] endPoint,int[] top,int[] bottom){
		
		// A press outside the response area leaves the box unchanged for the whole drag.
		if(StartPointType == -1)return;
		else if(StartPointType == 0){
			action_mode = ActionMode.Move;// 裁剪框移动
		}else{
			action_mode = ActionMode.Select;// 控制点拖动
		}
		
		// Work is done on copies so every early return below leaves the shown box as it was.
		int[] mTop = {top[0],top[1]}; 
		int[] mBottom = {bottom[0],bottom[1]};
		if(action_mode == ActionMode.Select){// 拉动四个点之间的区域动态变化
			int curW,curH;
			// The drag stops following the finger once it leaves the image area, rather than
			// clamping the corner.
			if(isOutOfBound(endPoint))return;
			
			switch (StartPointType) {
			case 1:// 左上角
				mTop[0] = endPoint[0]; mTop[1] = endPoint[1];
				break;
			case 2:// 右上角
				mTop[1] = endPoint[1]; mBottom[0] = endPoint[0];
				break;
			case 3:// 左下角
				mBottom[1] = endPoint[1]; mTop[0] = endPoint[0];
				break;
			case 4:// 右下角
				mBottom[0] = endPoint[0]; mBottom[1] = endPoint[1];
				break;

			default:
				break;
			}
			
			curW = mBottom[0] - mTop[0];
			curH = mBottom[1] - mTop[1];
			
			// Sizes outside the min and max are rejected outright; otherwise the side that is too
			// long for the ratio is shortened.
			if(curW < MinDistrictW || curH < MinDistrictH || curW > MaxDistrictW || curH > MaxDistrictH){
				return;
			}
			else if(baseH*curW > baseW*curH){
				// Example with 10:10: anchor (690,1110) and top-left dragged to (300,750) give
				// 390x360, so the width becomes 360.
				curW = baseW*curH/baseH;
			}else{
				curH = baseH*curW/baseW;
			}
			// Rebuilds the dragged corner from the corner opposite it, which stays fixed; the
			// example above gives a top-left of (330,750).
			switch (StartPointType) {
			case 1:// 左上角
				mTop[0] = mBottom[0] - curW; mTop[1] = mBottom[1] - curH;
				break;
			case 2:// 右上角
				mTop[1] = mBottom[1] - curH; mBottom[0] = mTop[0] + curW;
				break;
			case 3:// 左下角
				mBottom[1] = mTop[1] + curH; mTop[0] = mBottom[0] - curW;
				break;
			case 4:// 右下角
				mBottom[0] = mTop[0] + curW; mBottom[1] = mTop[1] + curH;
				break;

			default:
				break;
			}
			
		}else if(action_mode == ActionMode.Move){// 裁剪框移动
			// Move mode shifts both corners by the same step and then RegulateDistrict pulls the
			// box back inside the image.
			int detx = endPoint[0] - lastPoint[0]; int dety = endPoint[1] - lastPoint[1];
			mTop[0] += detx;mBottom[0] += detx;mTop[1] += dety;mBottom[1] += dety;
			RegulateDistrict(mTop, mBottom);
		}
		
		// Results are copied into the caller's arrays element by element, so with top and bottom
		// passed in, the view's own fields change.
		top[0] = mTop[0]; top[1] = mTop[1];bottom[0] = mBottom[0]; bottom[1] = mBottom[1]; 
	}
	
}
