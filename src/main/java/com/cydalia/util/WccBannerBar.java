/*
 * Shows a swipeable banner of images in a ViewFlipper, with an optional page indicator, per-slide
 * close buttons and timed auto-flipping. Callers construct it, call init() to set the mode flags
 * and create the message handler, then call setImageList() and one of the loadBanner() overloads;
 * close() ends it. Slides come from ImageAble items: ready bitmaps are added at once, and the
 * others are loaded and reported back through ImageListener messages to the handler, which either
 * appends a slide or refreshes a placeholder. Auto-flip is a chain of one-shot Timers, each
 * posting TIMER_INFO to the handler, which advances the slide and schedules the next timer. The
 * callback supplies per-slide delays, tap handling and an end-of-slides signal.
 */
package com.cydalia.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.dalvaza.R;
import com.cydalia.datacenter.ImageAble;
import com.cydalia.datacenter.ImagesNotifyer;
import com.cydalia.listener.OnImageUpdateListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WccBannerBar extends LinearLayout implements View.OnTouchListener,GestureDetector.OnGestureListener{
	
	//minimum horizontal swipe distance for a fling
	protected static final int DISTANCE = 100;
	public static final int kCycleMode = 0;
	public static final int kNonCycleMode = 1;
		
	/**
	 * Per-banner state: index is the logical current slide, MAX the number of slides added through
	 * addView, and mode either kCycleMode or kNonCycleMode. imgs holds the ImageAble for each
	 * slide in add order, so getImgByIndex maps a slide back to its data.
	 */
	public class FlipperHolder{
		public ViewFlipper flipper;
		public List<ImageAble> imgs;
		public IndicatorBar indicator;
		public int index;
		public int MAX;
		public int mode;
		public boolean isClickable;
		public boolean needClose;
		public boolean needSelector;
		public boolean autoflip;

	}

	String TAG = "WccBannerBar";
	public boolean ready = false;
	private FlipperHolder holder;
	private boolean stopFlip = false;
	private Timer timer = null;
	private BannerBarCallback callback;
	private List<ImageAble> imageList;
	/**
	 * Set by close(); once it is set, the handler ignores image-ready messages.
	 */
	private boolean isExit = false;
	private Handler handler;
	private ImagesNotifyer imagesnotifyer;
	
	/**
	 * Inflates the wccbannerbar layout into this view and takes the indicator and flipper from it;
	 * init() must still be called before use.
	 */
	public WccBannerBar(Context context, AttributeSet attrs) {
		super(context, attrs);
    	holder = new FlipperHolder();
    	imagesnotifyer = new ImagesNotifyer();
		LayoutInflater layout = LayoutInflater.from(context);
		View view = layout.inflate(R.layout.wccbannerbar, this, true);
		holder.indicator = (IndicatorBar)view.findViewById(R.id.banner_indicator);
		holder.flipper = (ViewFlipper)view.findViewById(R.id.banner_flipper);
		
		isExit = false;
	}

	/**
	 * Uses an indicator and flipper supplied by the caller instead of inflating a layout.
	 */
	public WccBannerBar(Context context,IndicatorBar bar,ViewFlipper flipper) {
		super(context);
    	holder = new FlipperHolder();
    	imagesnotifyer = new ImagesNotifyer();

		holder.indicator = bar;
		holder.flipper = flipper;
		
		isExit = false;
	}
	
	public void setCallback(BannerBarCallback func)
	{
		callback = func;
	}

	/**
	 * Must run before any load or addView: it creates imgs and the handler those methods use, and
	 * it resets index and MAX.
	 */
	public void init(boolean clickable,boolean loopable,boolean closeable,boolean hasIndicator,boolean autoFlip){
		holder.flipper.setOnTouchListener(this);
		// The detector declines ACTION_DOWN because onDown returns false; a clickable flipper then
		// consumes the down event itself, so the rest of the gesture still reaches this touch
		// listener.
		holder.flipper.setClickable(true);
		holder.imgs = new ArrayList<ImageAble>();
		holder.index = 0;
		holder.MAX = 0;
		if(loopable)
			{
				holder.mode = kCycleMode;
			}
		else
			holder.mode = kNonCycleMode;
		
		holder.isClickable = clickable;
		holder.needClose = closeable;
		holder.needSelector = hasIndicator;
		holder.autoflip = autoFlip;
		
		// Bound to the thread that calls init(); timer ticks and image loads post here, so view
		// changes happen on that thread.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				try {
					switch(msg.what){
					case MessageConstant.ImageChanged:
						if(!isExit)
						{
							ImageAble info = (ImageAble)msg.obj;

							// arg1 1 comes from the no-argument loadBanner: the bitmap was not
							// ready then, so the slide is appended now, after those added in the
							// loop. arg1 0 comes from loadBanner(int) and redraws the placeholder
							// registered under info.toString().
							if (msg.arg1 == 1){
				        		Bitmap b = info.LoadBitmap();
				        		if (b==null || b.isRecycled())
				        				break;
				        		
				        		WccImageView pic = makeWccImageView(b,R.drawable.default_bmp);
							View v = addMyView(pic);
				        		addView(v);
				        		holder.imgs.add(info);
				        		show();
							}
				        	else{
				        		imagesnotifyer.UpdateView(info.toString());
				        	}
						}
						break;
					case MessageConstant.TIMER_INFO:
						// Example with MAX 3 at index 2: cycle mode wraps index to 0 and showNext
						// wraps the flipper to its first child. Non-cycle mode sets index back to
						// 2 and does not move, though doFlip keeps scheduling further ticks.
						holder.index++;
						
						if(holder.mode == kCycleMode)
						{
							holder.flipper.showNext();
							if(holder.index == holder.MAX)
								holder.index = 0;
						}
						else
						{
							if(holder.index == holder.MAX)
								holder.index = holder.MAX - 1;
							else
								holder.flipper.showNext();
						}

						if(holder.needSelector)
							holder.indicator.updateViews(holder.index);
		
						doFlip();
						
						break;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				super.handleMessage(msg);	
			}
		};
    }
	
	public void setImageList(List<ImageAble> list)
	{
		imageList = list;
	}
	
	@Override
	public void addView(View view) {
		holder.flipper.addView(view);
		holder.MAX ++;
	}
	
	public ImageAble getImgByIndex(int index)
	{
		return holder.imgs.get(index);
	}

	/**
	 * The indicator appears only with needSelector and at least two slides.
	 */
	private void updateSelector(){
		if (holder.needSelector && holder.MAX>1){
			holder.indicator.setSize(holder.MAX);
			holder.indicator.updateViews(holder.index);
			holder.indicator.setVisibility(View.VISIBLE);
		}
		else
			holder.indicator.setVisibility(View.GONE);
	}

	private void updateAutoFlip() {
    	if (holder.autoflip){
    		if (holder.MAX>1)
    			startFlip();
    		else
    			stopFlip();
    	}
	}
	
	public void setHeight(int height) {
		holder.flipper.getLayoutParams().height = height;
	}
	
	public void setWidth(int width) {
		holder.flipper.getLayoutParams().width = width;
	}
	
	public void hide() {
		holder.flipper.setVisibility(View.GONE);
		holder.indicator.setVisibility(View.GONE);
		stopFlip();
	}
	
	/**
	 * Called after slides are added; through updateAutoFlip it also restarts the flip timer, so
	 * each new slide resets the countdown.
	 */
	public void show(){
		if(holder.MAX > 0)
			holder.flipper.setVisibility(View.VISIBLE);
		else
			holder.flipper.setVisibility(View.GONE);
		
		updateSelector();
		updateAutoFlip();
	}
	
	/**
	 * Empties the flipper and counters but keeps init's flags and handler. imageList is dropped,
	 * so setImageList must run again before the next loadBanner.
	 */
	public void clear() {
		holder.flipper.removeAllViews();
		holder.MAX=0;
		holder.index=0;
		if(holder.imgs != null)
			holder.imgs.clear();
		
		imageList = null;
	}
	
	/**
	 * Keeps the list's order and slide count. An item without a usable bitmap gets a placeholder
	 * from res, registered with imagesnotifyer, plus a forced load whose result later swaps in the
	 * real image.
	 */
	public void loadBanner(int res) {
		Bitmap b;
		WccImageView pic;
		View v;
		int length = imageList.size();
		for(int i = 0; i < length; i++){
			ImageAble info = imageList.get(i);
			b = info.getBitmap();
			if(b == null || b.isRecycled()){
				pic = makeWccImageView(null,res);
				imagesnotifyer.putTag(info.toString(), info, pic);
				info.ForceLoadBitmap(new ImageListener(info,false));
			}else{
		    		pic = makeWccImageView(b,res);
			}

		    	v = addMyView(pic);				    	
	   		addView(v);
	   		holder.imgs.add(info);
			
		}	    
		show();
	}
	
	/**
	 * Adds only items whose bitmap is ready; the rest are loaded and appended later by the
	 * handler, so a slide appears only once its image exists.
	 */
	public void loadBanner() {
		Bitmap b;
		WccImageView pic;
		View v;
		
	    int length = imageList.size();
	    for(int i = 0; i < length; i++){
	    		ImageAble info = imageList.get(i);	    		
	    		b = info.getBitmap();
	    		if(b == null || b.isRecycled()){
	    			info.LoadBitmap(new ImageListener(info,true));
	    		}else{
	    			pic = makeWccImageView(b,R.drawable.default_bmp);
	    			v = addMyView(pic);
	    			
	    			addView(v);
	    			holder.imgs.add(info);
	    		}
	  } 
		show();
	}
	
	public WccImageView makeWccImageView(Bitmap b,int res){
		WccImageView bg = new WccImageView(getContext());
		if (b==null || b.isRecycled())
			bg.setImageResource(res);
		else
			bg.setImageBitmap(b);
		
		bg.setClickable(false);
		bg.setScaleType(ImageView.ScaleType.FIT_XY);
		
		return bg;
	}
	
	/**
	 * Wraps the image in a FrameLayout; with needClose, a close icon sits at the top right and
	 * hides the whole banner, which also stops auto-flip.
	 */
	public View addMyView(WccImageView pic) {

    		FrameLayout layout = new FrameLayout(getContext());
    		layout.addView(pic);   

		if (holder.needClose){
			ImageView close = new WccImageView(getContext());
	    		close.setBackgroundResource(R.drawable.close);

	    		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	    		param.gravity = Gravity.TOP | Gravity.RIGHT;
	    		close.setLayoutParams(param);	
	    	
	    		close.setClickable(true);
	    		close.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					hide();
				}
	    		});
	    	
	    		layout.addView(close);  
		}
		return layout;
	}
	
	/**
	 * A swipe counts only when the horizontal travel exceeds DISTANCE. Down at x 300 and up at x
	 * 150 gives 150 and moves to the next slide, while a 60-pixel move returns false. Before
	 * moving, the index is wrapped in cycle mode or clamped in non-cycle mode, where hitting
	 * either end returns without animating.
	 */
	private boolean onMyFling(FlipperHolder holder, MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {
		boolean ret = true;
		if (holder.MAX>1){
			if (e1.getX()-e2.getX() > DISTANCE){
				holder.index++;
				
				if(holder.mode == kCycleMode)
				{
					if(holder.index==holder.MAX){
						holder.index=0;
					}
				}
				else
				{
					// Swiping past the last slide in non-cycle mode reports onFlipEnd instead of
					// moving.
					if(holder.index==holder.MAX){
						holder.index=holder.MAX-1;
						if (callback!=null)
							callback.onFlipEnd();
						return ret;

					}
				}
				
				holder.flipper.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.left_in));
				holder.flipper.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.left_out));
				holder.flipper.showNext();
				if(holder.needSelector)
					holder.indicator.updateViews(holder.index);
				
			}
			else if(e1.getX()-e2.getX() < -DISTANCE){
				holder.index--;
				
				if(holder.mode == kCycleMode)
				{
					if(holder.index<0){
						holder.index=holder.MAX-1;
					}
				}
				else
				{
					if(holder.index<0){
						holder.index=0;
						return ret;
					}
				}
				
				holder.flipper.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.right_in));
				holder.flipper.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.right_out));
				holder.flipper.showPrevious();
				if(holder.needSelector)
					holder.indicator.updateViews(holder.index);
				
			}
			else
				return ret = false;
		}
		else if (holder.MAX==1 && e1.getX()-e2.getX() > DISTANCE && callback!=null){
			callback.onFlipEnd();
		}
		else
			ret = false;

		return ret;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// While auto-flip is on, flings are consumed without moving the slides.
		return (!holder.autoflip)?onMyFling(holder, e1, e2, velocityX, velocityY) : true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		boolean ret = false;
		if(holder.isClickable){
			if(callback != null)
			{
				// Reports the flipper's displayed child rather than holder.index.
				int index = holder.flipper.getDisplayedChild();
				callback.onSingleTapUp(index);
				ret = true;
			}
		}
		
		return ret;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return this.detector.onTouchEvent(event);
	}

	/**
	 * Created per instance with this view as its listener; onTouch feeds it the flipper's events,
	 * which reach onFling and onSingleTapUp.
	 */
	public GestureDetector detector = new GestureDetector(this);

    /**
     * Schedules one tick for the displayed slide. The delay is callback.getFlipTime(child) seconds
     * when a callback exists and 5 otherwise, e.g. 3 gives 3000 ms. Any pending timer is cancelled
     * first, so only one tick is outstanding; the handler calls back here after each tick,
     * continuing the chain.
     */
    private void doFlip() {
    		try{
	    	    if(!stopFlip && holder.MAX>=2){
	            int child = holder.flipper.getDisplayedChild();
	            child = child % holder.MAX;
	            
	            //flip interval in seconds
	            int time = 5;
	            try {
	    				if(callback != null)
	    					time = callback.getFlipTime(child);
	    				} catch (Exception e) {}
	            if(timer != null)
	            {
	            		timer.cancel();
	            		timer.purge();
	            }
	    			timer = new Timer();
	            timer.schedule(new TimerTask(){
	
					@Override
					public void run() {
						try {
							// A tick that fires after stopFlip sends nothing, which ends the chain.
							if(!stopFlip)
								HardWare.sendMessage(handler, MessageConstant.TIMER_INFO);
						} catch (Exception e) {
						}
					}
	            	
	            }, time*1000);
	    	    }
    		}catch (Exception ex){
    			ex.printStackTrace();
    		}
    }

    private void startFlip() {
    		stopFlip = false;
       	if (holder.autoflip)
       		doFlip();
    }

    /**
     * Sets the flag and drops the timer; startFlip clears the flag again, and the next doFlip
     * builds a fresh Timer.
     */
    public void stopFlip() {
    		stopFlip = true;
    		if(timer != null)
    		{
    			timer.cancel();
    			timer = null;
    		}
    }
    
	/**
	 * Final teardown: image messages are ignored from now on and the handler is dropped, so a new
	 * init() would be needed before the banner is used again.
	 */
	public void close(){
		isExit = true;
		stopFlip();
		handler = null;
	}	
    
	private class ImageListener implements OnImageUpdateListener{
		boolean add = false;
		ImageAble info = null;
		
		ImageListener(ImageAble Image,boolean isAdd)
		{
			info = Image;
			add = isAdd;
		}
		
		@Override
		public void OnImageUpdate() {
			if (info!=null){
				if (add)
				HardWare.sendMessage(handler, MessageConstant.ImageChanged, 1, 0, info);
				else 
					HardWare.sendMessage(handler, MessageConstant.ImageChanged, 0, 0, info);
			}
		}
	}
	
	/**
	 * onSingleTapUp gets the displayed child and getFlipTime returns the per-slide delay in
	 * seconds. onFlipEnd fires on a swipe beyond the last slide in non-cycle mode, or on a
	 * leftward swipe when there is a single slide.
	 */
	public interface BannerBarCallback {
		public abstract void onSingleTapUp(int index); 
		public abstract int getFlipTime(int index);
		public abstract void onFlipEnd();
	}
}
