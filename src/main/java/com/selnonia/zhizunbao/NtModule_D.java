/*
 * Connects the NtModule calls from Unity to an SDK that runs login and payment in dialogs, and
 * sends replies to the Unity object "NtModule" as JSON. applicationStartup must run first: it
 * fills the merchant, game and server fields and creates mDownjoy, which authLogin needs. The
 * Bundle returned by a login is kept in mBundle. That Bundle is the login state for authIsLogined
 * and authGetNickname, and it supplies the username for iapBuyProduct. A payment builds its
 * request query in onQueryStringCreate, where the parameters are signed with the merchant key.
 */
package com.selnonia.zhizunbao;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.downjoy.error.DialogError;
import com.downjoy.error.DownjoyError;
import com.downjoy.net.DialogListener;
import com.downjoy.net.Downjoy;
import com.downjoy.net.payment.DownjoyPayment;
import com.downjoy.net.payment.PaymentListener;
import com.downjoy.to.DownjoyPaymentTO;
import com.downjoy.util.Util;
import com.unity3d.player.UnityPlayer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NtModule_D implements NtModule {
    private Activity mActivity;
    private Downjoy mDownjoy;
    private Bundle mBundle;
    /**
     * Produces a 14-digit timestamp from year down to seconds with no separators, in the device's
     * default time zone.
     */
    private SimpleDateFormat mSimpleDateFormat;
    private boolean mCanMakePayments;
    /**
     * The merchant, game and server settings remain null until applicationStartup reads them from
     * the options JSON.
     */
    private String mMerchantID;
    private String mMerchantKey;
    private String mGameID;
    private String mServerID;

    public NtModule_D(Activity activity) {
        mActivity = activity;
        mDownjoy = null;
        mBundle = null;
        mSimpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        mCanMakePayments = false;
    }

    public void reinitialize() {
    }

    public boolean iapCanMakePayments() {
        return mCanMakePayments;
    }

    /**
     * Ignores jsonString and always replies with the single product D_Android_GoldMoney at price 0
     * with empty price text. iapBuyProduct in this class does not look product IDs up.
     */
    public void iapGetProductInfo(String jsonString, final String callback) {
        try {
            JSONArray result = new JSONArray();
            JSONObject tmpProduct = new JSONObject();
            tmpProduct.put("ProductID", "D_Android_GoldMoney");
            tmpProduct.put("Title", "元宝");
            tmpProduct.put("Price", 0);
            tmpProduct.put("PriceWithUnit", "");
            tmpProduct.put("Description", "");
            result.put(tmpProduct);

            JSONObject tmpResult = new JSONObject();
            tmpResult.put("Products", result);
            UnityPlayer.UnitySendMessage("NtModule", callback,
                    tmpResult.toString());
        } catch (JSONException err) {
            System.out.println(err.getMessage());
        }
    }

	/**
	 * Returns true as soon as the payment dialog is requested. No payment result is sent to
	 * callback, because onComplete and onDownjoyError are empty. A prior login is required,
	 * because uif is read from mBundle.
	 */
	public boolean iapBuyProduct(final String productID, final String orderSerial, final String callback) {
		DownjoyPayment downjoyPayment = new DownjoyPayment();
		DownjoyPaymentTO downjoyPaymentTO = new DownjoyPaymentTO();
		downjoyPaymentTO.mid = mMerchantID;
		downjoyPaymentTO.gid = mGameID;
		downjoyPaymentTO.sid = mServerID;
		downjoyPaymentTO.uif = mBundle.getString("username");
		downjoyPaymentTO.utp = "0";
		downjoyPaymentTO.eif = orderSerial;
		downjoyPaymentTO.bakurl = "djpayment://success";
		downjoyPaymentTO.timestamp = mSimpleDateFormat.format(new Date());
		downjoyPayment.dialog(mActivity,"http://zf.d.cn/189pay2/wap2paylist.do", downjoyPaymentTO, new PaymentListener()
		{
			public void onDownjoyError(DownjoyError de) {
			}

			public void onError(Error e) {
				Util.alert(mActivity,"error:" + e.getMessage());
			}

			public void onComplete(Bundle values) {
			}

            // The SDK calls this to build the request. Values are URL-encoded in parameter, while
            // the string used for signing keeps them raw. Both strings list the fields in the same
            // order, so any field added to one has to be added to the other in the same position.
            public String onQueryStringCreate(DownjoyPaymentTO downjoyPaymentTO){
			    String parameter = "";
			    String verstring = "";
            	try{
		            parameter = "mid="+downjoyPaymentTO.mid+"&gid="+downjoyPaymentTO.gid
		            +"&sid="+downjoyPaymentTO.sid+"&uif="+URLEncoder.encode(downjoyPaymentTO.uif, "UTF-8")
		            +"&utp="+downjoyPaymentTO.utp+"&eif="+URLEncoder.encode(downjoyPaymentTO.eif, "UTF-8")
		            +"&bakurl="+URLEncoder.encode(downjoyPaymentTO.bakurl, "UTF-8")
		            +"&timestamp="+downjoyPaymentTO.timestamp;

		            // 签名使用未编码的参数加上商户密钥
		            String value = "mid="+downjoyPaymentTO.mid+"&gid="+downjoyPaymentTO.gid
		            +"&sid="+downjoyPaymentTO.sid+"&uif="+downjoyPaymentTO.uif
		            +"&utp="+downjoyPaymentTO.utp+"&eif="+downjoyPaymentTO.eif
		            +"&bakurl="+downjoyPaymentTO.bakurl
		            +"&timestamp="+downjoyPaymentTO.timestamp;

		            // The hex digest is lowercased, and verstring is appended as the last
		            // parameter after all the encoded fields.
		            verstring = Util.md5(value+"&merchantkey="+mMerchantKey).toLowerCase();
            	}catch(UnsupportedEncodingException e){
            		e.printStackTrace();
            	}
            	return parameter+"&verstring="+verstring;
            }
		});
    	return true;
    }

    public void authLogin(String options, final String callback) {
        // Opens the login page in a dialog. Success, SDK errors and dialog errors all end in
        // handleLogined. A cancel only reports a failure when nobody is logged in yet; otherwise
        // it keeps the existing login and sends nothing.
        mDownjoy.dialog(mActivity, "/open/login.html", "大话至尊宝", new DialogListener() {
            public void onComplete(Bundle values) {
            	handleLogined(true, values, callback);
            }

            public void onDownjoyError(DownjoyError de) {
            	handleLogined(false, null, callback);
            }

            public void onError(DialogError de) {
            	handleLogined(false, null, callback);
            }

            public void onCannel() {
    			if (mBundle == null) {
    				handleLogined(false, null, callback);
                }
            }
        });
    }

    public void authLoginAnonymous(String options, final String callback) {
    	// Anonymous login and account switching both reuse the same login dialog.
    	authLogin(options, callback);
    }

    public boolean authIsLogined(){
    	// Logged-in state is simply whether a login Bundle has been stored.
    	return (mBundle != null);
    }

    public boolean authIsGuest(){
    	return false;
    }

    public String authGetNickname(){
    	// Returns "" before any login, and the Bundle's dj_prefix_nickname value after one.
    	return (mBundle != null) ? mBundle.getString("dj_prefix_nickname") : "";
    }

    public void authEnterPlatform() {
    }

    public void authEnterAppBBS() {
    }

    public void authSwitchAccount(String options, final String callback) {
    	authLogin(options, callback);
    }

    public void applicationStartup(String jsonOption)
    {
        try
        {
            JSONObject options = new JSONObject(jsonOption);
            // Every key is required. A missing one throws before mDownjoy is created, which leaves
            // authLogin unusable, and Unity is never sent OnNtApplicationLoaded.
            mCanMakePayments = options.getBoolean("CanMakePayments");
        	// D_AppID is read as a number and converted to the String the Downjoy constructor
        	// takes.
        	String appID = String.valueOf(options.getInt("D_AppID"));
        	String appKey = options.getString("D_AppKey");
        	mMerchantID = options.getString("D_Android_MerchantID");
        	mMerchantKey = options.getString("D_Android_MerchantKey");
        	mGameID = options.getString("D_Android_GameID");
        	mServerID = options.getString("D_Android_ServerID");
            mDownjoy = new Downjoy(appID, appKey);
            UnityPlayer.UnitySendMessage("NtModule", "OnNtApplicationLoaded", "");
        }
        catch (JSONException err){
            System.out.println(err.getMessage());
        }
    }

    /**
     * mBundle is replaced on every call. A failed login passes null, which clears any earlier
     * login and makes authIsLogined return false. On success, SessionID carries the Bundle's token
     * and Password its mid value.
     */
    private void handleLogined(boolean logined, Bundle values, String callback) {
        try
        {
            JSONObject obj = new JSONObject();
            mBundle = values;

            String tip = null;
            if (logined) {
            	obj.put("Error", "");
            	obj.put("Username", values.getString("username"));
            	obj.put("SessionID", values.getString("token"));
            	obj.put("Password", values.getString("mid"));
                tip = "登陆成功";
            } else {
            	obj.put("Error", "Login Failed");
            	obj.put("Username", "");
            	obj.put("SessionID", "");
            	obj.put("Password", "");
                tip = "登陆失败";
            }

            Toast.makeText(mActivity, tip, Toast.LENGTH_SHORT).show();
            System.out.println(tip);

            UnityPlayer.UnitySendMessage("NtModule", callback, obj.toString());
        } catch (JSONException err) {
            System.out.println(err.getMessage());
        }
    }
}
