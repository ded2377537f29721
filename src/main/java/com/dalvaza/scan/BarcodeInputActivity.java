/*
 * Lets the user type a barcode by hand and returns it to the caller as an activity result. A
 * spinner picks the format, which clears the field and sets its keyboard type and length cap. OK
 * checks the length against that format and each character against Validator, records new codes in
 * the history that also feeds the autocomplete list, and finishes with RESULT_OK and the extras
 * scan_result, result_type and camera. Cancel finishes with RESULT_CANCELED and the scan button
 * with result code 1, while the caller's ScanType extra picks the starting format.
 */
package com.dalvaza.scan;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.dalvaza.R;
import com.dalvaza.WccActivity;
import com.dalvaza.WccApplication;
import com.dalvaza.nettest.NetTestActivity;
import com.cydalia.datacenter.WccConfigure;
import com.cydalia.util.Validator;

import java.util.List;

public class BarcodeInputActivity extends WccActivity
{
	private int scanType;
	/**
	 * Backs the autocomplete adapter; OK checks it for duplicates and appends new codes to it.
	 */
	private List<String> historyBarcodes;
	private InputMethodManager inputMethod;//用于关闭键盘
	private Button okButton;
	private Button inputCancle;
	private AutoCompleteTextView input;
	private Spinner select_format;
	/**
	 * One of EAN-13, MAN_INPUT or WEPC, set by the spinner; the reported result_type may narrow
	 * EAN-13 for a single entry.
	 */
	private String barcode_format;
	private Button scanact;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);   
        setContentView(R.layout.barcodeinput);

        Intent intent = getIntent();
        scanType = intent.getIntExtra("ScanType", 0);

		select_format = (Spinner)findViewById(R.id.btn_select_format);
		okButton = (Button)this.findViewById(R.id.compare);		
	    inputCancle = (Button) this.findViewById(R.id.inputcancel);
	    scanact = (Button) findViewById(R.id.scanact);
		
		CharSequence[] barcode_format_names = {"   商品条码（8~13位）","   快递单号（7~18位）","   WEPC商户码（9位）"};
		ArrayAdapter<CharSequence> list = new ArrayAdapter<CharSequence>(this,
	             android.R.layout.simple_spinner_item, barcode_format_names);
		
		list.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		select_format.setAdapter(list);
		
		// This listener reads input, which is assigned further down in onCreate, so it must not
		// run before that assignment.
		select_format.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView< ? > adpaterView, View view, int position, long arg3) 
			{
				if (position == 0)//EAN13
				{
					barcode_format = "EAN-13";
					// Text is cleared first because a new length filter only limits later edits,
					// not text already in the field.
					input.setText("");
					input.setInputType(InputType.TYPE_CLASS_NUMBER);
					
					InputFilter[] filters = {new InputFilter.LengthFilter(13)};
					input.setFilters(filters);
					
				}
				else if (position == 1)
				{					
					barcode_format = "MAN_INPUT";
					input.setText("");
					input.setInputType(InputType.TYPE_NULL);//关闭虚拟键盘
					input.setInputType(InputType.TYPE_CLASS_TEXT );//开启键盘
					
					InputFilter[] filters = {new InputFilter.LengthFilter(18)};
					input.setFilters(filters);
				}
				else//wepc 商家码
				{
					barcode_format = "WEPC";
					input.setText("");
					input.setInputType(InputType.TYPE_CLASS_NUMBER);
										
					InputFilter[] filters = {new InputFilter.LengthFilter(9)};
					input.setFilters(filters);	
				}
			}

			@Override
			public void onNothingSelected(AdapterView< ? > arg0 ) 
			{		

			}
		});
		
	    okButton.setOnClickListener(new View.OnClickListener() 
	    {
	            @Override
	            public void onClick(View v) 
	            {
	            	closeSoftkb();
	            	
	                CharSequence text = "";
	            	if (input.getText() != null)
	            		text = input.getText();
	            	
	            	// A fixed test entry opens NetTestActivity and leaves this screen open with no
	            	// result set.
	            	if (text.toString().equals("667788"))
	            	{
	            		Intent mIntent = new Intent(BarcodeInputActivity.this, NetTestActivity.class); 
	    			    BarcodeInputActivity.this.startActivity(mIntent); 	    				    			
	            	}
	            	else
	            	{
	            		
	            		// An EAN-13 choice is narrowed by length for this entry only: 8 characters
	            		// become EAN-8 and 12 become UPC-12. Any other length stays EAN-13.
	            		String format = barcode_format;
	            		if ("EAN-13".equals(format))
	            		{
	            			if (text.length() == 8)
	            				format = "EAN-8";
	            			else if (text.length() == 12)
	            				format = "UPC-12";
	            		}
	            		// Length checks use the narrowed format for the EAN cases but the spinner
	            		// format for WEPC and MAN_INPUT, and UPC-12 matches no length test; for
	            		// example a 10-digit EAN-13 entry passes the 8 to 13 range while 6 digits
	            		// fails it.
	            		if (text.length() == 0)
	            		{
	            			Toast.makeText(BarcodeInputActivity.this, BarcodeInputActivity.this.getResources().getString(R.string.barinput_empty), Toast.LENGTH_SHORT).show();
	            		}
	            		else if ((("EAN-8".equals(format)||"EAN-13".equals(format))&&(text.length() < 8 || text.length() > 13))
	            				|| ((text.length() != 9)&&("WEPC".equals(barcode_format)))
	            				|| (("MAN_INPUT".equals(barcode_format))&&(text.length() < 7 || text.length() > 18)))
	            		{
	            			Toast.makeText(BarcodeInputActivity.this, "对应条码格式输入长度有误！请检查~", Toast.LENGTH_SHORT).show();
	            		}
	            		else
	            		{
	            			String str = text.toString();
	            			int length = str.length();
	            			// Each character is validated alone; the first rejected one shows a
	            			// toast and returns, keeping the activity open for correction.
	            			for(int j=0;j<length;j++)
	            			{		            							            			
	            				String result = new StringBuilder().append(str.charAt(j)).toString();
	            				if ("MAN_INPUT".equals(barcode_format))
	            				{
	            					if (!Validator.IsLetterOrNumber(result) && !Validator.IsNumber(result))
	            					{
	            						Toast.makeText(BarcodeInputActivity.this, "目前输入条码只接受数字或字母！请检查~", Toast.LENGTH_SHORT).show();
	            						return;
	            					}		            					
	            				}
	            				else
	            				{
	            					if (!Validator.IsNumber(result))
	            					{
	            						Toast.makeText(BarcodeInputActivity.this, "目前输入条码只接受数字！请检查~", Toast.LENGTH_SHORT).show();
	            						return;
	            					}
	            				}
	            			}
	            			
	            			// After adding, the code is saved through the data provider only while
	            			// the list holds fewer than 500 entries, so going from 499 to 500
	            			// keeps the new code in memory but does not save it.
	            			if (!historyBarcodes.contains(text.toString()))
	            			{
	            				historyBarcodes.add(text.toString());
	            				if (historyBarcodes.size() < 500)
	            				{
			            			WccApplication app = (WccApplication) getApplication();
			            			app.getDataProvider().addHistoryBarcode(text.toString());	            					            			
	            				}
	            			}
	            			Intent result = new Intent();
	            			result.putExtra("scan_result", text.toString() );
	            			result.putExtra("result_type", format);
	            			result.putExtra("camera", WccConfigure.getHisenseCamera(getApplicationContext()));
	            			setResult(RESULT_OK,result);
	            			finish();
	            		}
	            	}
	            }
	    	});
	    
	    this.input = (AutoCompleteTextView)this.findViewById(R.id.input);
	    
	    WccApplication app = (WccApplication)this.getApplication();
	    this.historyBarcodes = app.getDataProvider().getHistoryBarcodes();
	    ArrayAdapter<String> keywordsAdapter = new ArrayAdapter<String>(this,
				R.layout.historyitem, historyBarcodes);
	    
	    this.input.setAdapter(keywordsAdapter);
	        
	    inputCancle.setOnClickListener(new View.OnClickListener()
	    {
	    			@Override
	    			public void onClick(View v) {
	    				closeSoftkb();
	    				BarcodeInputActivity.this.setResult(RESULT_CANCELED);
		                BarcodeInputActivity.this.finish();
	    			}
	    });

	    // Result code 1 is neither RESULT_OK (-1) nor RESULT_CANCELED (0), so the caller can tell
	    // a request to scan apart from both.
	    scanact.setOnClickListener(clickListner);
	 
	    inputMethod = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    
	    // ScanType 1 selects the first entry, 3 the second and 2 the third; any other value keeps
	    // the spinner's default position 0.
	    if (scanType == 1)
	     	this.select_format.setSelection(0);
			else if (scanType == 3)
				this.select_format.setSelection(1);
				else if (scanType == 2)
					this.select_format.setSelection(2);
	}
	
	private View.OnClickListener clickListner = new View.OnClickListener() 
	{
		
		@Override
		public void onClick(View v) 
		{
			closeSoftkb();
			
			BarcodeInputActivity.this.setResult(1);
			BarcodeInputActivity.this.finish();		
		}
	};

	@Override
	protected void onDestroy() 
	{
		try{
			super.onDestroy();

			if (inputMethod != null)
			{
				inputMethod = null;
			}
		}catch(Exception e){
			
		}
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
	}
	
	/**
	 * Hides the soft keyboard of the input field's window; any failure, such as a null manager, is
	 * only logged so the button action still runs.
	 */
	private void closeSoftkb()
	{
		try
		{
			inputMethod.hideSoftInputFromWindow(input.getWindowToken(), 0);
		}	
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 系统回调
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
