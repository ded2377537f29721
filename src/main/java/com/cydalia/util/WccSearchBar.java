/*
 * Adds a keyword-type Spinner to the simple search bar by overriding findViews to inflate a layout
 * that has the spinner too. The selected spinner position is turned into a type code and written
 * to the inherited keywordType, which SearchClickListener passes to startSearch.
 */
package com.cydalia.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Spinner;

import com.dalvaza.R;
import com.cydalia.datacenter.HotKeyInfo;

public class WccSearchBar extends WccSearchBarSimple {
    private Spinner mkeywordTypeSpinner;

    public WccSearchBar(Context context) {
   		super(context);
    }
    public WccSearchBar(Context context, AttributeSet attrs) {
    	super(context,attrs);
    }

    @Override
    protected void findViews(Context context) {
   		// The superclass constructor calls this before the subclass fields are initialized. The
   		// spinner field has no initializer, so the value assigned here is kept. The layout must
   		// hold the same input and button ids that setListeners uses.
   		View view = LayoutInflater.from(context).inflate(R.layout.wccsearchbar, this, true);
   		mkeywordInput = (AutoCompleteTextView) view.findViewById(R.id.input_keyword);
   		msearchButton = (Button) view.findViewById(R.id.btn_search);
   		
   		mkeywordTypeSpinner = (Spinner) view.findViewById(R.id.select_keyword_type);
   		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(context,R.layout.spinner_layout, HotKeyInfo.getSearchTypes());
   		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
   		mkeywordTypeSpinner.setAdapter(adapter);
   		mkeywordTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
   			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
   				// The position is mapped by HotKeyInfo.getSelectKeywordType; until a selection
   				// fires, keywordType keeps its default of 0.
   				keywordType = HotKeyInfo.getSelectKeywordType(position);
   			}
   			public void onNothingSelected(AdapterView<?> parent) {
   			}
   		});
       
    }
    

    
}
