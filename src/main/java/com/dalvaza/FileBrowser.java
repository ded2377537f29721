/*
 * Lets the user walk the external storage directory tree and pick one file, then hands that file
 * back to the calling activity as a file URI. onCreate lists the starting directory into
 * FileListAdatper. Tapping a folder descends into it, the up button climbs to the parent, and the
 * operate button returns the chosen file. The static CurPath and CurSelectFilePath outlive each
 * instance, so the listing, the path label and the adapter's array must be updated together on
 * every move.
 */
package com.dalvaza;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cydalia.util.FileManager;

import java.io.File;
import java.io.FileFilter;

public class FileBrowser extends Activity{
	FileFilter filter;
	TextView tvCurPath;
	Button btnDirUp;
	
	TextView tvBrowserType;
	ListView Filelistview;
	EditText etFileName;
	Button btnFileOperate;
	int RequestCode;
	FileListAdatper fileadapter;
	/**
	 * Static, so a later launch of this activity in the same process reopens the last visited
	 * directory; null only before the first onCreate.
	 */
	static String CurPath;
	/**
	 * Absolute path of the tapped file; reset to an empty string whenever the directory changes,
	 * which the operate button reads as "nothing selected".
	 */
	static String CurSelectFilePath;
	File[] CurFiles;
	
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filebrowser);
        
        findViewsById();
        
        Intent intent = getIntent();
        String DataType = intent.getType();
        if(DataType != null && DataType.equals("image/*")){
        	filter = new FileManager.ImageFileFilter();
        }
        
        File root;
        if(CurPath==null){
        	// Concatenating with an empty string turns the storage File into its path string.
        	root = new File(""+Environment.getExternalStorageDirectory());
        }else{
        	root = new File(CurPath);
        }
        CurFiles = root.listFiles(filter);
        // Taken from root after listing, so the path label always names the directory actually
        // shown.
        CurPath = root.getPath();
        tvCurPath.setText(CurPath);
        fileadapter = new FileListAdatper(this);
        fileadapter.data = CurFiles;
        Filelistview.setAdapter(fileadapter);
        
        setListeners();
    }
    
    void findViewsById(){
    	tvCurPath = (TextView)findViewById(R.id.browser_path);
    	btnDirUp = (Button)findViewById(R.id.browser_up);
    	tvBrowserType = (TextView)findViewById(R.id.browser_type);
    	Filelistview =(ListView)findViewById(R.id.browser_filelist);
    	etFileName = (EditText)findViewById(R.id.browser_FileName);
    	btnFileOperate = (Button)findViewById(R.id.browser_operate);
    }
    
    void setListeners(){
    	Filelistview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
    		@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
    			// position indexes CurFiles directly because the adapter's data is the same array.
    			if(CurFiles[position].isFile()){
    				etFileName.setText(CurFiles[position].getName());
    				CurSelectFilePath = CurFiles[position].getAbsolutePath();
    			}else{
    				// Descending swaps CurFiles, CurPath and the adapter data together, then
    				// clears the name field and selection so a file from the previous folder
    				// cannot be returned.
    				File root = new File(CurFiles[position].getAbsolutePath());
    				CurFiles = root.listFiles(filter);
    				CurPath = root.getPath();
    				tvCurPath.setText(CurPath);
    				fileadapter.data = CurFiles;
    				fileadapter.notifyDataSetChanged();
    				etFileName.setText("");
    				CurSelectFilePath="";
    			}
			}
    	});
    	
    	btnFileOperate.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v){
    			// An empty selection means the directory changed since the last file tap, so there
    			// is nothing to return.
    			if("".equals(CurSelectFilePath)){
    				return;
    			}
    			try{
	    			Intent intent = new Intent();
	    			intent.setData(Uri.fromFile(new File(CurSelectFilePath)));
	            	// Result code 1 with the file URI as data; setResult must run before finish
	            	// for the caller to receive it.
	            	setResult(1,intent); 
	            	finish();
    			}catch(Exception e){
    				e.printStackTrace();
    			}
    		}
    	});
    	
    	btnDirUp.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v){
    			File root = new File(CurPath);
		    	// getParentFile gives null at the top of the tree, for example "/", so pressing up
		    	// there keeps the listing but still clears the selection.
		    	File parent = root.getParentFile();
		    	if(parent!=null){
		    		CurFiles = parent.listFiles(filter);
		    		CurPath = parent.getPath();
		    		tvCurPath.setText(CurPath);
		    		fileadapter.data = CurFiles;
		    		fileadapter.notifyDataSetChanged();
		    	}
		    	etFileName.setText("");
    			CurSelectFilePath="";
    		}
    	});
    	
    }
    
    /**File list Adapter**/
    public class FileListAdatper extends BaseAdapter {
    	ViewHolder holder;
    	private LayoutInflater mInflater;
    	/**
    	 * Holds the same array as CurFiles; getCount treats null as empty, which covers listFiles
    	 * returning null for a directory it cannot read.
    	 */
    	public Object[] data = null;
    	
    	public FileListAdatper(Context context) {
    		mInflater = LayoutInflater.from(context);
    	}
    	
    	/**
    	 * 返回条目总数
    	 */
        @Override
        public int getCount() {
            return data == null ? 0 : data.length;
        }

        /**
    	 * 获取条目项内容
    	 */
        @Override
        public Object getItem(int length) {
        	return null;
        }

        /**
    	 * 获取条目项id
    	 */
        @Override
        public long getItemId(int id) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
        	View v = null;
        	if(data!=null && position>=0 && position<data.length){
        		File entry = (File) data[position];
        		if(entry != null)					   
        		{
        			// New rows inflate fileitem and cache their two TextViews in the tag; recycled
        			// rows reuse that holder instead of searching the views again.
        			if (convertView == null){
        				convertView = mInflater.inflate(R.layout.fileitem, null, false);
        				holder = new ViewHolder();
        				holder.FileName = (TextView) convertView.findViewById(R.id.FileName);
        				holder.FileType = (TextView) convertView.findViewById(R.id.FileType);
        				convertView.setTag(holder);
        			}else{
        				holder = (ViewHolder) convertView.getTag();
        			}
        			holder.FileName.setText(entry.getName());
        			
        			// Rows are prefixed "D " for directories and "F " for anything else.
        			if(entry.isDirectory()){
        				holder.FileType.setText("D ");
        			}else{
        				holder.FileType.setText("F ");
        			}
        			v = convertView;
        		}
        	}
        	return v;
		}
        
        class ViewHolder{
			TextView FileName;
			TextView FileType;
			
		}
    }


}
