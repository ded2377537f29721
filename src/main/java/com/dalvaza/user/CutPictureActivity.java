/*
 * Lets the user crop a picture passed in by URI and writes the crop as a 320-pixel-wide JPEG to
 * the temp image path. onCreate resolves the URI to a file path. UpdateDrawable then decodes a
 * preview for NewTakeCameraView and a source bitmap for cropping. The save handler maps the view's
 * cut rectangle from screen coordinates onto that source bitmap. The rotate handler replaces both
 * bitmaps with one rotated copy, and onDestroy recycles them and may remove the temp file
 * depending on SaveTag.
 */
package com.dalvaza.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.dalvaza.R;
import com.dalvaza.WccActivity;
import com.cydalia.datacenter.ImagesManager;
import com.cydalia.util.FileManager;
import com.cydalia.util.HardWare;
import com.cydalia.util.WccImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class CutPictureActivity extends WccActivity {
	
	/**
	 * Result code passed to setResult once a crop has been written.
	 */
	public static int CUT = 3;
	
	private Uri uri;
	private Bitmap preview_bitmap;
	private Bitmap big_bitmap;
	/**
	 * Size of big_bitmap, used as the numerator of the screen-to-source scale factors when
	 * cropping.
	 */
	private int big_width;
	private int big_height;
	/**
	 * Screen size in pixels as {width, height}; the save handler assumes the preview spans the
	 * screen width and is centred vertically.
	 */
	private int[] ScreenScale;
	private WccImageView btnAction;
	private WccImageView btnSave;
	private WccImageView btnCancel;
	private NewTakeCameraView newTakeCameraView;
	byte[] mBmpByte = null;
	boolean needSave = false;///////////是否需要保存传进来的图像
	String  imgPath = "";///////////////图片的完整路径，包括图片名称
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 	
		setContentView(R.layout.cutpicture);
		
		findViewsById();
		
		ScreenScale = new int[]{HardWare.getScreenWidth(this),HardWare.getScreenHeight(this)};
		
        //上一个Activity传递进来的图像URI
		Intent i = this.getIntent(); 
    	Bundle b = i.getExtras(); 
    	uri = (Uri) b.getParcelable("image"); 
    	needSave = b.getBoolean("SaveTag");
		try {
			// A file URI gives the path directly, a content URI is queried for its DATA column,
			// and any other scheme closes the activity.
			if("file".equals(uri.getScheme())){
				// Uses the decoded path of the file URI.
				imgPath = uri.getPath(); 
			}else if(uri.toString().contains("content")){
				Cursor cursor = getContentResolver().query(uri, null, null, null, null);      
				try {
					cursor.moveToFirst();
					// Reads the file path column of the first row as the path.
					imgPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)); 
				} finally {
					cursor.close();
				}
			}else{
				this.finish();
			}
			UpdateDrawable();//////////////压缩并显示图像
		} catch (Exception e) {
			// Any exception while resolving the path or decoding the image closes the activity.
			e.printStackTrace();
			this.finish();
		}
	}
	
	void findViewsById(){
		newTakeCameraView = (NewTakeCameraView) findViewById(R.id.newtakecameraview);
		btnSave = (WccImageView) findViewById(R.id.cutpicture);
		btnCancel = (WccImageView) findViewById(R.id.quit);
		btnAction = (WccImageView) findViewById(R.id.action);
		
		btnSave.setOnClickListener(btnSaveClick);
		btnCancel.setOnClickListener(btnCancelClick);
		btnAction.setOnClickListener(btnActionClick);	      
	}
	
	void UpdateDrawable(){		
		
		//////////////////////压缩图像
		BitmapFactory.Options opt = new BitmapFactory.Options(); 
	    // Only the image bounds are read here, so outWidth is known before any pixels are decoded.
	    opt.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(imgPath, opt); 
	    int sample = 1;
	    // Sample grows with the source width: for example 800 px gives 3, 1000 px gives 4, and
	    // anything over 1552 px gives 8.
	    if(opt.outWidth<=320)sample = 1;
	    else if(opt.outWidth<=640) sample = 2;
	    else if(opt.outWidth<=960) sample = 3;
	    else if(opt.outWidth<=1552) sample = 4;
	    else sample = 8;	
	    
	    ///////////////////取缩略图
	    preview_bitmap = ImagesManager.decodeFile(imgPath, sample);
	    // From sample 4 up, the crop source uses the same sample as the preview; below that it
	    // uses 1. So an 800-px-wide image gets a preview at 3 and a crop source at 1.
	    if(sample >= 4)
	    	big_bitmap = ImagesManager.decodeFile(imgPath, sample);
	    else
	    	big_bitmap = ImagesManager.decodeFile(imgPath, 1);
	    // These dimensions, not the preview's, drive the crop mapping in btnSaveClick.
	    big_width = big_bitmap.getWidth();
	    big_height= big_bitmap.getHeight();
		
  		newTakeCameraView.setBitmap(preview_bitmap);
	}
	
	public final View.OnClickListener btnActionClick = new View.OnClickListener() {
		public void onClick(View v) {
			
			// Rotates the crop source rather than the preview. Afterwards both fields point at the
			// same rotated bitmap, so later crops map onto it at the preview's own size.
			Bitmap tb = Roate90(big_bitmap);
			preview_bitmap.recycle();
			big_bitmap.recycle();
			preview_bitmap = tb;
			big_bitmap = tb;
  		    big_width = big_bitmap.getWidth();
  		    big_height = big_bitmap.getHeight();
  		    newTakeCameraView.setBitmap(preview_bitmap);
  		    newTakeCameraView.invalidate();
		}
	};
	
	public final View.OnClickListener btnSaveClick = new View.OnClickListener() {
		public void onClick(View v) {
			//////////////////////////保存裁剪的图像
			if(newTakeCameraView != null){
				try{	
					Rect rt = newTakeCameraView.getCutRect();	
					// Preview height when stretched to screen width. For example, a 240x320
					// preview on a 480x800 screen gives 480*320/240 = 640, leaving a band from
					// y=80 to y=720.
					int new_rh = (int) ((double) ScreenScale[0]*preview_bitmap.getHeight()/preview_bitmap.getWidth());
					int small_width = ScreenScale[0];
					int small_height= new_rh;
					
					//////////////////////越界判断
					if(rt.left < 0)
						rt.left = 0;
					if(rt.left > ScreenScale[0])
						rt.left = ScreenScale[0];
					if(rt.right< 0)
						rt.right = 0;
					if(rt.right > ScreenScale[0])
						rt.right = ScreenScale[0];
				
					if(rt.top < (ScreenScale[1]-small_height)/2)
						rt.top = (ScreenScale[1]-small_height)/2;
					if(rt.top > (ScreenScale[1]+small_height)/2)
						rt.top = (ScreenScale[1]+small_height)/2;
					if(rt.bottom < (ScreenScale[1]-small_height)/2)
						rt.bottom = (ScreenScale[1]-small_height)/2;
					if(rt.bottom > (ScreenScale[1]+small_height)/2)
						rt.bottom = (ScreenScale[1]+small_height)/2;
									
					//选择不当或者没有选择
					if(rt.width() <= 0 || rt.height() <= 0 || rt.top >= (ScreenScale[1]+small_height)/2 || rt.bottom <= (ScreenScale[1]-small_height)/2)
					{
						AlertDialog.Builder dialog_fail = new AlertDialog.Builder(CutPictureActivity.this);
						dialog_fail.setTitle("请选择有效区域！");
							dialog_fail.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						        public void onClick(DialogInterface dialog, int which) {
						        }
							});
							dialog_fail.show();
					}
					else if(rt.height()/rt.width() > 2||rt.width()/rt.height() > 2)
					{
						AlertDialog.Builder dialog_fail = new AlertDialog.Builder(CutPictureActivity.this);
						dialog_fail.setTitle("请选择合适地宽高比(1:3)！");
							dialog_fail.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						        public void onClick(DialogInterface dialog, int which) {
						        }
							});
							dialog_fail.show();
					}
					else{
						// Screen-to-source factors; for example, a 960x1280 source over a 480x640
						// band gives 2 on both axes.
						double xscale = (double)big_width/small_width;
						double yscale = (double)big_height/small_height;
						
						//////调整缩略图到大图		
						int bigleft_x = (int) (rt.left*xscale);
						// Subtracts the band's top offset before scaling, so with the numbers
						// above a top of 180 maps to (180-80)*2 = 200.
						int bigleft_y = (int)((rt.top-(ScreenScale[1]-small_height)/2)*yscale);
						int bigright_x = (int)(rt.right*xscale);
						int bigright_y = (int)((rt.bottom-(ScreenScale[1]-small_height)/2)*yscale);
						
						//////////////////裁剪
						if(bigright_x - bigleft_x > 0&&bigright_y - bigleft_y > 0)
						{
							Bitmap tb = Bitmap.createBitmap(big_bitmap,bigleft_x,bigleft_y,bigright_x - bigleft_x,bigright_y - bigleft_y);
							/////////////////////在sd卡保存裁剪的图像
							File myCaptureFile = new File(FileManager.getExTempImgPath());
							// A failed write is swallowed here, so the CUT result is still set and
							// the activity still finishes.
							try {  
				                  CompressBitmap(tb,myCaptureFile);
				            } catch (Exception e) {
				            	e.getMessage();
				            }
							tb.recycle();
							CutPictureActivity.this.setResult(CUT);
							CutPictureActivity.this.finish();
						}
						else{
							AlertDialog.Builder dialog_fail = new AlertDialog.Builder(CutPictureActivity.this);
							dialog_fail.setTitle("请选择有效区域！");
								dialog_fail.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							        public void onClick(DialogInterface dialog, int which) {
							        }
								});
								dialog_fail.show();
						}
					}
				} catch (Exception e) {
				}
			}
		}
	};	
	
	public final View.OnClickListener btnCancelClick = new View.OnClickListener() {
		public void onClick(View v) {
			CutPictureActivity.this.finish();
		}
	};
	
	/**
	 * Scales bmp to 320 pixels wide, writes it as JPEG at quality 100 and recycles the scaled
	 * copy. A null bitmap writes nothing, and errors are only printed.
	 */
	public void CompressBitmap(Bitmap bmp, File file) {   
		if (bmp != null) {
			Bitmap newbmp = getSmallerBitmap(bmp);
	        BufferedOutputStream baos = null;
			try {
				baos = new BufferedOutputStream(new FileOutputStream(file));
		        newbmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		        baos.flush();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (baos != null)
						baos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				newbmp.recycle();
			}
		}
	}
	
    public Bitmap getSmallerBitmap(Bitmap bitmap) {

        if (bitmap == null)
            return null;
        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();

        // The uniform scale keeps the aspect ratio and may enlarge: both 640x480 and 160x120
        // become 320x240.
        float scale = 320 / (float) bmpWidth;

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight,
                matrix, true);

        return result;
    }
    
    /**
     * 旋转图片
     */
    public Bitmap Roate90(Bitmap bitmap) {

        if (bitmap == null)
            return null;
        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();

        // After the 90-degree turn the old height becomes the width, so scaling by 320/height
        // lifts a narrow result to 320 px wide. For example, 200x150 becomes about 320x427, while
        // wider images keep their size.
        float scale = 320 / (float) bmpHeight;

        Matrix matrix = new Matrix();
       matrix.postRotate(90);
       if(scale>1)
        matrix.postScale(scale, scale);

        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight,
                matrix, true);

        return result;
    }
        
	protected void onDestroy(){
		try{
			///////////////////释放图像数据的引用
			mBmpByte = null;
			
			// After a rotation both fields hold the same bitmap, so the isRecycled check stops the
			// second block from recycling it again.
			if(big_bitmap != null && !big_bitmap.isRecycled())
			{
				big_bitmap.recycle();
				big_bitmap = null;
			}
			if(preview_bitmap != null && !preview_bitmap.isRecycled())
			{
				preview_bitmap.recycle();
				preview_bitmap = null;
			}
			// Unless the caller passed SaveTag true, the file at the temp image path is deleted as
			// the activity is destroyed.
			if(!needSave){
				///////////////////////清除临时产生的图像文件
				File existsFile = new File(FileManager.getExTempImgPath());
				if (existsFile.exists()) {
					existsFile.delete();
				}
			}
		}catch(Exception e){
		}
		super.onDestroy();
	}
	
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);   
	}
}
