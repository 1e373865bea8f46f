/*
 * Shows a title-less screen built from the ok_dialog layout, puts a fixed text into its label when
 * the launching intent carries extras, and closes itself from either of its two buttons.
 */
package com.selnotro.chameleon.downloadnotification;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.com.dalvefen.R;

public class DilaogActivity extends Activity {
	String time;
	String fId;
	String type;
	String test;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ok_dialog);
		if(getIntent().getExtras()!=null){
			getIntent().getStringExtra("content");
			test="客户端有更新 ";
		}
		TextView tv=findViewById(R.id.altv);
		tv.setText(test);
		Button btn_ok=findViewById(R.id.btn_ok);
		Button btc=findViewById(R.id.btn_cancle);
		btc.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Both buttons only call finish, so confirming and cancelling end the same way.
		btn_ok.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
