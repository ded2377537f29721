/*
 * Displays a topic built entirely from intent extras: a shortened title, a name, a time, and one
 * inflated block for each section whose heading and body are both non-empty. onCreate runs the
 * steps in a fixed order. getData must read the extras before setInfo uses them, and getInfo must
 * create the inflater before setInfo inflates the section blocks.
 */
package com.dalvaza.compare;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvaza.R;
import com.dalvaza.WccActivity;
import com.cydalia.util.DataConverter;
import com.cydalia.util.Validator;

public class ExposureSubjectDetailActivity extends WccActivity{
	private Button back;
	private LinearLayout subject_contents_layout;
	private LayoutInflater inflater;
	
	private TextView subject_titlename,subject_title,subject_time;
	private String title;//专题标题
	private String name;//专题名称
	private String time;//专题发布时间
	/**
	 * Parallel to contents: index i of each array forms one section.
	 */
	private String[] names;//专题内容模块标题
	private String[] contents;//专题内容模块内容
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wcc_subject_detail);
		
		getData();
		findViews();
		setListeners();
		getInfo();
		setInfo();
	}
	@Override
	protected void onResume() {
		super.onResume();
	
	}
	/**
	 * 获取数据
	 */
	private void getData(){
		Intent intent = getIntent();
		title = intent.getStringExtra("subject_title");
		name = intent.getStringExtra("subject_name");
		time = intent.getStringExtra("subject_time");
		names = intent.getStringArrayExtra("subject_names");
		contents = intent.getStringArrayExtra("subject_contents");
	}
	/**
	 * 获取布局
	 */
	private void findViews(){
		back = (Button)findViewById(R.id.subject_back);
		subject_titlename = (TextView)findViewById(R.id.subject_titlename);
		subject_title = (TextView)findViewById(R.id.subject_title);
		subject_time = (TextView)findViewById(R.id.subject_time);
		subject_contents_layout = (LinearLayout)findViewById(R.id.subject_contents_layout);
	}
	
	/**
	 * 设置监听器
	 */
	private void setListeners(){
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * 获取信息
	 */
	private void getInfo(){
		// The inflater is kept in a field because setInfo uses it for every section block.
		inflater = LayoutInflater.from(this);
	}

	/**
	 * 设置专题内容
	 */
	private void setInfo(){
		// The title is passed through DataConverter.TrimLongerString with a limit of 16 before
		// being shown.
		subject_titlename.setText(DataConverter.TrimLongerString(title, 16));
		subject_title.setText(name);
		subject_time.setText(time);
		// Both arrays must be present. The loop runs over names.length, so contents needs at least
		// as many entries as names.
		if(names != null && contents != null){
			int size = names.length;
			for(int i = 0;i < size;i ++){
				// A pair is skipped when either its heading or its body is empty, so no block is
				// added for it.
				if(Validator.isEffective(names[i]) && Validator.isEffective(contents[i])){
					// Inflated without a parent, then appended in array order to the contents
					// layout.
					LinearLayout content_layout = (LinearLayout)inflater.inflate(R.layout.wcc_topic_content, null);
					TextView topic_content_title = (TextView)content_layout.findViewById(R.id.topic_content_title);
					TextView topic_content = (TextView)content_layout.findViewById(R.id.topic_content);

					topic_content_title.setText(names[i]);
					topic_content.setText(contents[i]);
					subject_contents_layout.addView(content_layout);
				}
			}
		}
	}
}
