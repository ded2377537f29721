/*
 * Compound view made of an auto-complete keyword field and a search button. Each constructor runs
 * initData, findViews and setListeners in that order, because the listeners need the views that
 * findViews assigns. Subclasses override findViews to use their own layout. A TextWatcher rejects
 * apostrophes by restoring the last accepted text and cuts input past 20 characters. setKeywords
 * supplies local suggestions, and an empty field switches the suggestions to local keywords
 * followed by server keywords.
 */
package com.cydalia.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalvaza.R;

import java.util.ArrayList;
import java.util.List;

public class WccSearchBarSimple extends LinearLayout {
	protected Context mcontext;
    protected AutoCompleteTextView mkeywordInput;
    protected Button msearchButton;
    protected int keywordType = 0;
    private List<String> localList;
    private List<String> serverList;
    private InputMethodManager inputManager;
    /**
     * Holds the last text without an apostrophe, which is restored when an apostrophe is typed.
     */
    private String tmpKeyword = "";

    public WccSearchBarSimple(Context context) {
   		super(context);
   		initData(context);
   		findViews(context);
   		setListeners();
    }

    public WccSearchBarSimple(Context context, AttributeSet attrs) {
   		super(context,attrs);
   		initData(context);
   		findViews(context);
   		setListeners();
    }

    
    public void setHint(String hint){
    	mkeywordInput.setHint(hint);
    }
    
    protected  void setListeners() {
    	mkeywordInput.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) { 
				if(keyCode == KeyEvent.KEYCODE_ENTER){
					closeSoftkb();
				}
				// Returning false lets the field still handle the key after the keyboard is hidden
				// on Enter.
				return false;
			}
		});
    			
		// 触摸输入框时弹出可选列表
		mkeywordInput.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				mkeywordInput.showDropDown();
				// Returning false leaves the touch to the field, so focus and cursor placement
				// still work after the drop-down opens.
				return false;
			}
		});
		mkeywordInput.addTextChangedListener(new TextWatcher() {
			CharSequence str_text = "";
			int start = 0;
    	    int end = 0;
    	    
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				String newword = mkeywordInput.getText().toString();
				// Typing an apostrophe brings back the previous text with the cursor at the edit
				// start; for example, inserting one into "ab" at 2 gives "ab" with the cursor at
				// 2. The setText call fires this watcher again with apostrophe-free text.
				if(newword.contains("'")){
					mkeywordInput.setText(tmpKeyword);
					mkeywordInput.setSelection(start);
				}else{
					tmpKeyword = newword;
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				wccBeforeTextChanged(s, start, count, after);
				// Keeps a reference to s, which afterTextChanged measures and casts to Editable.
				str_text = s;
			}

			public void afterTextChanged(Editable s) { 
				start = mkeywordInput.getSelectionStart();
    	        end = mkeywordInput.getSelectionEnd();
    	        try{
        	        // At 21 or more characters, this deletes from one before the cursor up to the
        	        // selection end; typing a 21st character at the end leaves 20. A failed cast
        	        // or a bad index is swallowed and the text stays as it is.
        	        if (str_text.length() >= 21) {
        	           Toast.makeText(mcontext, "您的输入不能大于20个字符！", Toast.LENGTH_SHORT).show();
        	           ((Editable) str_text).delete(start - 1, end);
        	           int tempSelection = start - 1;
        	           
        	           mkeywordInput.setText(str_text);
        	           mkeywordInput.setSelection(tempSelection);
        	        }
    	        }catch (Exception e) {
				}
    	        
			}
		});
	}

	protected void initData(Context context) {
    		mcontext = context;
    		inputManager =(InputMethodManager) mcontext.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    protected void findViews(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.wccsearchbar_simple, this, true);
		mkeywordInput = (AutoCompleteTextView) view.findViewById(R.id.input_keyword);
		msearchButton = (Button) view.findViewById(R.id.btn_search);
    }

    protected void wccBeforeTextChanged(CharSequence s, int start, int count,int after) {
    		// The merged list is built only when the field is empty and both lists are set, for
    		// example local [a,b] and server [c] give [a,b,c]. Inserting at localList.size() is
    		// the same as appending.
    		if(s.length()<1 && localList!=null && serverList!=null){
    			ArrayList<String> hisList = new ArrayList<String>(localList);
	   			if(serverList.size()>0)
	   				hisList.addAll(localList.size(), serverList);
				ArrayAdapter<String> historyAdapter = new ArrayAdapter<String>(mcontext,R.layout.historyitem,hisList);
				mkeywordInput.setAdapter(historyAdapter);
	   		}

    }
    
    public void setKeywords(List<String> localKeywordsList, List<String> serverKeywordsList){
   		localList = localKeywordsList;
   		serverList = serverKeywordsList;
   		ArrayAdapter<String> keywordsAdapter = new ArrayAdapter<String>(mcontext,R.layout.historyitem,localKeywordsList);
   		// Only the local keywords are offered at first; the server keywords join when the field is
   		// emptied again.
   		mkeywordInput.setAdapter(keywordsAdapter);
    }
    
    public void clear() {
  		mkeywordInput.clearFocus();
  		mkeywordInput.setText("");
    }
    
    public CharSequence getText() {
    		return mkeywordInput.getText();
    }

    /**
     * Because this is an inner class, an instance needs an enclosing bar and reads that bar's
     * keywordType at click time. onClick is final, so every click hides the keyboard, trims the
     * text, stores the keyword and then starts the search.
     */
    public abstract class SearchClickListener implements View.OnClickListener {
       protected SearchClickListener() {
       }

       public abstract void startSearch(String keyword, int type);
       public abstract void storeKeywords(String keyword);

       public final void onClick(View view) {
   			closeSoftkb();
   			CharSequence value =  getText();
   			String keyword = value.toString().trim();
   			storeKeywords(keyword);
   			startSearch(keyword, keywordType);
       }
    }

    public void setSearchClickListener(View.OnClickListener listner) {
   		msearchButton.setOnClickListener(listner);
    }
    
    /**
     * After this, closeSoftkb's call on the null manager throws and is caught, and empty-field
     * suggestion merging stops.
     */
    public void Release(){
    	inputManager = null;
    	localList = null;
    	serverList = null;
    }
    
    public void closeSoftkb(){
    	try {
			inputManager.hideSoftInputFromWindow(mkeywordInput.getWindowToken(), 0);
		} catch (Exception e) {
		}
    }
}
