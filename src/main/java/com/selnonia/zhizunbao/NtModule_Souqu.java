/*
 * Adapts the soquWindows login and payment panels to the NtModule interface that Unity calls, and
 * answers Unity through UnitySendMessage to the object "NtModule". The constructor builds one
 * soquWindows, which login, purchase and the user-info view then share. Login results arrive later
 * through a soquAction callback, and handleLogin turns them into a JSON message sent to the Unity
 * method name the caller passed in. Most other calls return fixed answers: one catalogue item,
 * logged-in true, guest false and an empty nickname.
 */
package com.selnonia.zhizunbao;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.daldevia.normalwindow.soquAction;
import com.daldevia.normalwindow.soquWindows;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NtModule_Souqu implements NtModule {
	
	 /**
	  * Each constant carries a one-digit string code, "1" to "4", which getType returns.
	  */
	 public enum RegisterType{  
         USERNAME("1"),
         EMAL("2"),
         MOBOLE("3"),
                 NOREGESTER("4");
         private final String type;  
         private RegisterType(final String type) {  
            this.type = type;  
         }
         public String getType() {  
             return this.type;  
            }  
         }
	 Context mContext;
	 private Activity mActivity;
	 soquWindows mWindow;
	 
	 public NtModule_Souqu(Activity activity) {
		 this.mActivity = activity;
		 mWindow = new soquWindows();
		 System.out.println("ntmodule_soqu create!");
	 }
	 
	@Override
	public void reinitialize() {
	    
	}

	@Override
	public boolean iapCanMakePayments() {
		return true;
	}

	/**
	 * The jsonString request is ignored, and the reply always lists one product priced 0 with
	 * empty price text and description; a JSONException only prints its message and sends no
	 * reply.
	 */
	@Override
	public void iapGetProductInfo(String jsonString, String callback) {
		try {
			JSONArray result = new JSONArray();
			
			JSONObject tmpProduct = new JSONObject();
			tmpProduct.put("ProductID", "Soqu_Android_GoldMoney");
			tmpProduct.put("Title", "元宝");
			tmpProduct.put("Price", 0);
			tmpProduct.put("PriceWithUnit", ""); 
			tmpProduct.put("Description", "");
			result.put(tmpProduct);
			
			JSONObject tmpResult = new JSONObject();
			tmpResult.put("Products", result);
			UnityPlayer.UnitySendMessage("NtModule", callback, tmpResult.toString());

		} catch(JSONException err) {
			System.out.println(err.getMessage());
		}
	}

	@Override
	public boolean iapBuyProduct(String productID, String orderSerial,
			String callback) {
		
		// The return value reports whether the panel could be opened; callback is not used, so
		// Unity gets no message from this method.
		if(mWindow == null)
			System.out.println("pay  mwindow null.....");
		else
			mWindow.ShowPayPanel(mActivity,orderSerial);
		 return mWindow != null;
		
	}

	@Override
	public void authLogin(String options, final String callback) {
		 System.out.println("soqu auth-----------------");
		 if(mWindow == null)
		 {
			 System.out.println("mloginwindow null..."); 
		 }
		 else{
			 	// Only OnActionLogin reports back, sending its result to the Unity method name
			 	// captured from this call.
			 	mWindow.LoginWindow(mActivity, new soquAction()
			           {
			            @Override
			            public void OnActionLogin(Bundle bundle)
			            {
			            	handleLogin(bundle, callback);          
			            }

			            @Override
			            public void OnActionPay()
			            {          
			            
			            }
			           });
		    }
	}

	@Override
	public void authLoginAnonymous(String options, String callback) {
		this.authLogin(options, callback);
	}

	@Override
	public boolean authIsLogined() {
		return true;
	}

	@Override
	public boolean authIsGuest() {
		return false;
	}

	@Override
	public String authGetNickname() {
		return "";
	}

	@Override
	public void authEnterPlatform() {
		mWindow.ShowUserInfo(mActivity);
	}

	@Override
	public void authEnterAppBBS() {
		
	}

	@Override
	public void authSwitchAccount(String options, String callback) {
		this.authLogin(options, callback);
	}

	@Override
	public void applicationStartup(String jsonOption) {
		// The options are ignored, and Unity is told at once that startup is done.
		UnityPlayer.UnitySendMessage("NtModule", "OnNtApplicationLoaded", "");
	}

	private void handleLogin(Bundle data, String callName)
	 {
	  try
	  {    
	       JSONObject sendMess = new JSONObject();
	       // Bundle.getString returns null for an absent key, and JSONObject.put with a null value
	       // leaves that key out of the message.
	       sendMess.put("Error",data.getString("Error"));
	       sendMess.put("Username",data.getString("Username"));
	       sendMess.put("Password",data.getString("Password"));
	   System.out.println("handle login ok");
	   System.out.println("===callname:"+callName);
	   // For SessionID "s1", Username "bob" and code "42", Unity receives "s1:bob:user:42".
	   String code = data.getString("code");
	   // SessionID sent to Unity is "<session>:<username>:user:<code>"
	   String sendStr = data.getString("SessionID");
	   sendStr += ":";
	   sendStr += data.getString("Username");
	   sendStr += ":";
	   sendStr += "user:";
	   sendStr += code;
	   sendMess.put("SessionID",sendStr);
	   UnityPlayer.UnitySendMessage("NtModule", callName, sendMess.toString());
	  }
	  catch(Exception e)
	  {
	   // Any failure, JSON or otherwise, is only printed, so that login never reaches the Unity
	   // callback.
	   System.out.println("soqu login handle exception:"+e.getMessage());
	  }
	 }

}
