/*
 * Bridges the game engine to GeneralPlatform for login and payment. login, switchAccount and
 * purchaseProduct store a Unity callback name and start a platform flow, and onActivityResult
 * turns the outcome into a JSON string that UnitySendMessage delivers to the "NtModule" object.
 * The User kept in mUser drives isLogined and getNickname, and reset clears it.
 */
package com.selnonia.zhizunbao;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.selnonia.activity.LoginActivity;
import com.selnonia.entity.Order;
import com.selnonia.entity.User;
import com.selnonia.platform.GeneralPlatform;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

class LeYouActivity extends LoginActivity {

	/**
	 * Because this object is constructed with arguments, the delegate's activity is attached as
	 * its base context so it can serve as the Context for platform calls and toasts.
	 */
	public LeYouActivity(NtModule_LeYou delegate, String appID, String partner, String serverID) {
		attachBaseContext(delegate.mActivity);
		mDelegate = delegate;
		mAppID = appID;
		mPartner = partner;
		mServerID = serverID;
		mPurchaseProductCallback = "";
		mLoginCallback = "";
		mUser = null;
	}
	
	/**
	 * Forgets the user so isLogined becomes false; no platform logout is done.
	 */
	public void reset() {
		mUser = null;
	}
	
	public void login(String callback) {
		mLoginCallback = callback;
		GeneralPlatform.getInstance().login(this, mAppID, mPartner);
	}
	
	public void switchAccount(String callback) {
		// 注销
		GeneralPlatform.getInstance().cleanLoginHistory(this);
		// 然后重新登录
		login(callback);
	}
	
	public void purchaseProduct(String orderSerial, IapProduct product, String callback) {
		mPurchaseProductCallback = callback;
		
		// The price as text, e.g. 6.0f gives "6.0"; uid is not set on this order.
		String money = String.valueOf(product.getPrice());
		Order order = new Order();
		order.setAppid(mAppID);
		order.setServerid(mServerID);
		order.setOrderid(orderSerial);
		order.setMoney(money);
		order.setProductid(product.getProductID());
		order.setProductname(product.getTitle());
		GeneralPlatform.getInstance().consume(this, order);
	}
	
	public boolean isLogined() {
		return mUser != null;
	}
	
    public String getNickname() {
    	return mUser != null ? mUser.getUsername() : "";
    }
    
    // 返回结果
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// 登录返回值
    	if (requestCode == GeneralPlatform.REQUEST_LOGIN) {
    		// 登录成功
    		if (resultCode == RESULT_OK) {
    			Bundle myData = data.getExtras();
        		// Without extras, mUser keeps its previous value, which may come from an earlier
        		// login.
        		if (myData != null)
        			mUser = (User) myData.getSerializable("user");
        		
        		try {
	        		JSONObject result = new JSONObject();
	                String tipString = "";
	                if (mUser != null) {	
	                	result.put("Error", "");
	                	result.put("Username", mUser.getUsername());
	                	// SessionID joins uid and sid with a colon, e.g. uid 42 and sid abc give
	                	// "42:abc"; Password carries the sid.
	                	result.put("SessionID", mUser.getUid() + ":" + mUser.getSid());
	                	result.put("Password", mUser.getSid());
	                	tipString = "登陆成功";
	                } else {
	                	result.put("Error", "Login Failed");
	                	result.put("Username", "");
	                	result.put("SessionID", "");
	                	result.put("Password", "");
	                	tipString = "登陆失败";
	                }
	                Toast.makeText(this, tipString, Toast.LENGTH_SHORT).show();
	                
	                // The callback name stored by login selects the Unity method that receives the
	                // JSON.
	                UnityPlayer.UnitySendMessage("NtModule", mLoginCallback, result.toString());
        		} catch (JSONException err) {
        			
        		}
    		}
    		
    		// 登录取消
    		if (resultCode == RESULT_CANCELED) {
    			// 未登录
    			if (mUser == null) {
    				try {
	    				JSONObject result = new JSONObject();
	                	result.put("Error", "Login Failed");
	                	result.put("Username", "");
	                	result.put("SessionID", "");
	                	result.put("Password", "");
	                	String tipString = "退出登陆";
	    				Toast.makeText(this, tipString, Toast.LENGTH_SHORT).show();
	                    UnityPlayer.UnitySendMessage("NtModule", mLoginCallback, result.toString());
    				} catch (JSONException err) {
    					
    				}
    			}
    		}
    	}
    	if (requestCode == GeneralPlatform.REQUEST_CONSUME) {
    		// 成功获取商品
    		if (resultCode == RESULT_OK) {
    			Order myData = null;
    			Bundle bundle = data.getExtras();
        		if (bundle != null)
        			myData = (Order) bundle.getSerializable("order");
        		
        		try {
        			JSONObject result = new JSONObject();
        			if (myData != null) {
        				result.put("ProductID", myData.getProductid());
        				// Receipt and OrderSerial both carry the orderid.
        				result.put("Receipt", myData.getOrderid());
        				result.put("OrderSerial", myData.getOrderid());
        				result.put("Error", "");
        			}
        			else {
        				result.put("ProductID", "");
        				result.put("Receipt", "");
        				result.put("OrderSerial", "");
        				result.put("Error", "Failed");
        			}
        			
        			UnityPlayer.UnitySendMessage("NtModule", mPurchaseProductCallback, result.toString());
        		} catch (JSONException err) {
        			System.out.println(err.getMessage());
        		}
    		}
    	}
    }
	
    // members
    NtModule_LeYou mDelegate;
    
	/**
	 * Each login or purchase call overwrites its callback name, so only the latest request of that
	 * kind gets the reply.
	 */
	String mLoginCallback;
	String mPurchaseProductCallback;
	
	String mAppID;
	String mPartner;
	String mServerID;

    User mUser; // 用户登录数据
}
