/*
 * Sets up a minimal test screen. onCreate builds a MZWHelp with this activity and a new
 * MyHandler_MZW, then places two buttons in a LinearLayout. The first button calls
 * MZWHelp.Initialize with fixed app values, orientation 0, an empty login URL and debug true. The
 * second button calls MZWHelp.AccountLogin, so tapping them in order runs init before login.
 */
package com.example.gyyx;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class MainActivity extends Activity {
	private MZWHelp mzw;
	private LinearLayout  lin;
	private Button btn1;
	private Button btn2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mzw = new MZWHelp(this, new MyHandler_MZW());
		
		lin= new LinearLayout(this);
		btn1 = new Button(this);
		btn2 = new Button(this);
		btn1.setText("btn1");
		btn2.setText("btn2");
		btn1.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Log.e("MM","INIT");
				MZWHelp.Initialize(1, "YOUR_APP_ID", "YOUR_APP_KEY",
						"YOUR_EXTEND_ID", 0, "", true);
				
	
			}
			
		});
		
		btn2.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Log.e("MM","BUY");
				MZWHelp.AccountLogin();
			}
			
		});
		lin.addView(btn1);
		lin.addView(btn2);
		setContentView(lin);
	}
}
