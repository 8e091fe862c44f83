/*
 * Runs SDK calls on the thread of this Handler's Looper. handleMessage reads an action code from
 * msg.arg1 and calls the matching MZWUtil method, taking arguments from the message's data Bundle
 * under fixed keys. setMZWUtil must be called before any message arrives, because every handled
 * code dereferences mzw. Codes outside 11 to 19 are ignored.
 */
package com.example.gyyx;

import android.os.Handler;
import android.os.Message;

public class MyHandler_MZW extends Handler {

	private MZWUtil mzw;
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// msg.arg1 selects the SDK action
		if(msg.arg1==11){ // init
			
				 // A missing int or boolean key reads as 0 or false, and a missing string key
				 // reads as null.
				 mzw.InitializeA(msg.getData().getInt("Platform"), msg.getData().getString("appid"), msg.getData().getString("appkey"), msg.getData().getString("extendid"), msg.getData().getInt("iOrientation"), msg.getData().getString("loginurl") , msg.getData().getBoolean("bDebug"));
				
			 
		}else if(msg.arg1==12){ // login
				 mzw.loginA(); 							
		}else if(msg.arg1==13){ // logout
			 mzw.logoutA(); 								
		}else if(msg.arg1==14){ // recharge
			
			
			// The serial key becomes BuyA's sessionID, which BuyA sends to the SDK as the order
			// number.
			mzw.BuyA(msg.getData().getString("serial"), msg.getData().getString("serverGroupID"), msg.getData().getString("productId"), msg.getData().getString("productName"),
					 msg.getData().getInt("count"), msg.getData().getDouble("productPrice"), msg.getData().getString("payDescription"), msg.getData().getString("callbackurl"));
			
		}else if(msg.arg1==15){ // positive
			mzw.onPositiveA();				
		}else if(msg.arg1==16){ // modify password
			mzw.onModifyPwdA();
		}else if(msg.arg1==17){ // auth phone
			 mzw.onAuthPhoneA();			
		}else if(msg.arg1==18){ // exit
			mzw.ExitA(); 					 
		}else if(msg.arg1==19){ // login game server
			
			mzw.OnLoginGameServerA(msg.getData().getString("id"), msg.getData().getString("name"));			
										
		}
	}
	
	public void setMZWUtil(MZWUtil mzwUtil){
		mzw=mzwUtil;
	}

}
