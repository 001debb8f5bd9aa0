/*
 * Connects the NtModule calls coming from Unity to the NdCommplatform SDK and sends every reply to
 * the Unity object "NtModule" as a JSON string through UnityPlayer.UnitySendMessage.
 * applicationStartup has to run first. It reads the JSON options, sets mCanMakePayments and
 * initialises the SDK. Outside debug mode it then holds back OnNtApplicationLoaded until
 * updateVersion has the result of the update check. The product table built in the constructor is
 * shared state: iapGetProductInfo overwrites its prices with the values Unity sends, and
 * iapBuyProduct charges whatever price is stored at that moment. Login, anonymous login and
 * account switching all pass their SDK result code to handleLogined, which builds one reply
 * format.
 */
package com.selnonia.zhizunbao;

import android.app.Activity;
import android.widget.Toast;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.NdMiscCallbackListener;
import com.nd.commplatform.entry.NdAppInfo;
import com.nd.commplatform.entry.NdBuyInfo;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NtModule_91 implements NtModule
{
	private Activity mActivity;
	private IapProducts mProducts;
	/**
	 * Stays false until applicationStartup reads CanMakePayments. iapCanMakePayments only reports
	 * this flag, and iapBuyProduct does not consult it.
	 */
	private boolean mCanMakePayments;

	public NtModule_91(Activity activity)
	{
		mActivity = activity;
		mCanMakePayments = false;

		// 编辑产品信息
		mProducts = new IapProducts();
		// Both iapGetProductInfo and iapBuyProduct look products up by ID in this table. An ID not
		// added here is dropped from the product info reply and refused by iapBuyProduct.
		mProducts.addProduct("100元宝", "100元宝", 10f, "104405-20120906-175548321-47");
		mProducts.addProduct("300元宝", "300元宝", 30f, "104405-20120919-004601444-70");
		mProducts.addProduct("500元宝", "500元宝", 50f, "104405-20120919-004654664-64");
		mProducts.addProduct("1000元宝", "1000元宝", 100f, "104405-20120919-004748195-63");
		mProducts.addProduct("2000元宝", "2000元宝", 200f, "104405-20120919-004851821-66");
		mProducts.addProduct("5000元宝", "5000元宝", 500f, "104405-20120919-004935509-67");
		mProducts.addProduct("10000元宝", "10000元宝", 1000f, "104405-20120919-005023010-94");
		mProducts.addProduct("20000元宝", "20000元宝", 2000f, "104405-20120919-005329216-60");
		mProducts.addProduct("30000元宝", "30000元宝", 3000f, "104405-20120919-005435030-45");
	}

	public void reinitialize(){
	}

	public boolean iapCanMakePayments()
	{
		return mCanMakePayments;
	}

	/**
	 * Expects input shaped like {"data":[{"ProductID":...,"Price":...}]}. The reply lists only
	 * known IDs, in input order, under "Products". A malformed string or a missing key throws
	 * JSONException, which is only printed, so Unity never receives the callback.
	 */
	public void iapGetProductInfo(String jsonString, final String callback)
	{
		try
		{
			JSONObject obj = new JSONObject(jsonString);
			JSONArray result = new JSONArray();

			JSONArray data = obj.getJSONArray("data");
			for(int i = 0; i < data.length(); i++)
			{
				JSONObject jsonProduct = data.getJSONObject(i);
				String productID = jsonProduct.getString("ProductID");
				// Price is read as an int and widened to float. For example, a Price of 30 is
				// stored as 30.0, so PriceWithUnit below becomes "30.0" followed by the unit
				// suffix.
				float price = jsonProduct.getInt("Price");

				IapProduct product = mProducts.getProduct(productID);
				if(product != null)
				{
					// The shared product object is changed in place, so later purchases use this
					// new price rather than the constructor's value.
					product.setPrice(price);

					JSONObject tmpProduct = new JSONObject();
					tmpProduct.put("ProductID", product.getProductID());
					tmpProduct.put("Title", product.getTitle());
					tmpProduct.put("Price", product.getPrice());
					tmpProduct.put("PriceWithUnit", String.valueOf(product.getPrice())+"个91豆");
					tmpProduct.put("Description", product.getDescription());
					result.put(tmpProduct);
				}
			}

			JSONObject tmpResult = new JSONObject();
			tmpResult.put("Products", result);

			// The caller chooses the Unity method name, so each request can have its own handler.
			UnityPlayer.UnitySendMessage("NtModule", callback, tmpResult.toString());
		}
		catch (JSONException err){
			System.out.println(err.getMessage());
		}
	}

	/**
	 * The return value only says whether ndUniPayAsyn accepted the request (error code 0), not
	 * whether payment succeeded. The outcome arrives later in finishPayProcess. An unknown
	 * productID returns false without calling the SDK.
	 */
	public boolean iapBuyProduct(final String productID, final String orderSerial, final String callback)
	{
		IapProduct product = mProducts.getProduct(productID);
		if(product != null)
		{
			NdBuyInfo buyInfo = new NdBuyInfo();
			buyInfo.setSerial(orderSerial);
			buyInfo.setProductId(productID);
			buyInfo.setProductName(product.getTitle());
			buyInfo.setProductPrice(product.getPrice());
			// Every purchase is for a single unit at the currently stored price.
			buyInfo.setCount(1);
			buyInfo.setPayDescription(product.getDescription());

			int payError = NdCommplatform.getInstance().ndUniPayAsyn(buyInfo, mActivity, new NdMiscCallbackListener.OnPayProcessListener()
			{
				public void finishPayProcess(int code)
				{
					boolean payOk = false;

					// Only code 0 marks the payment as done. Every other code, including the ones
					// that are merely logged under their own message, produces the failure reply.
					if (code == 0){
						payOk = true;
						System.out.println("支付成功");
					}
					else if (code == -18003){
						System.out.println("支付失败");
					}
					else if (code == -18004){
						System.out.println("取消支付");
					}
					else if (code == -6004){
						System.out.println("短信异步支付");
					}
					else if (code == -4004){
						System.out.println("异步支付已提交");
					}
					else{
						System.out.println("支付失败: " + code);
					}

					try
					{
						JSONObject result = new JSONObject();
						if(payOk)
						{
							// Receipt and OrderSerial both carry the caller's orderSerial; the SDK
							// supplies no separate receipt here.
							result.put("ProductID", productID);
							result.put("Receipt", orderSerial);
							result.put("OrderSerial", orderSerial);
							result.put("Error", "");
						}
						else
						{
							// The failure reply keeps the same four keys with empty values, so
							// Unity can decide on Error alone.
							result.put("ProductID", "");
							result.put("Receipt", "");
							result.put("OrderSerial", "");
							result.put("Error", "Failed");
						}
						UnityPlayer.UnitySendMessage("NtModule", callback, result.toString());
					}
					catch (JSONException err){
						System.out.println(err.getMessage());
					}
				}
			});

			return payError == 0;
		}

		return false;
	}

	public void authLogin(String options, final String callback) {
		// The result arrives asynchronously in finishLoginProcess and goes straight to
		// handleLogined, with the callback name captured by the listener.
		NdCommplatform.getInstance().ndLogin(mActivity, new NdMiscCallbackListener.OnLoginProcessListener() {

			public void finishLoginProcess(int code) {
				handleLogined(code, callback);
			}
		});
	}

	public void authLoginAnonymous(String options, final String callback) {
		// Same flow as authLogin, but starts ndLoginEx instead of ndLogin.
		NdCommplatform.getInstance().ndLoginEx(mActivity, new NdMiscCallbackListener.OnLoginProcessListener() {

			public void finishLoginProcess(int code) {
				handleLogined(code, callback);
			}
		});
	}

	public boolean authIsLogined(){
		return NdCommplatform.getInstance().isLogined();
	}

	public boolean authIsGuest(){
		return false;
	}

	public String authGetNickname(){
		return NdCommplatform.getInstance().getLoginNickName();
	}

	public void authEnterPlatform() {
		NdCommplatform.getInstance().ndEnterPlatform(0, mActivity);
	}

	public void authEnterAppBBS() {
		NdCommplatform.getInstance().ndEnterAppBBS(mActivity.getApplicationContext(), 0);
	}

	public void authSwitchAccount(String options, final String callback) {
		// Switching account reports through handleLogined as well, so Unity gets the same JSON
		// reply as after a fresh login.
		NdCommplatform.getInstance().ndSwitchAccount(mActivity, new NdMiscCallbackListener.OnLoginProcessListener()
		{
			public void finishLoginProcess(int code) {
				handleLogined(code, callback);
			}
		});
	}

	/**
	 * DebugMode, CanMakePayments, AppID and AppKey must all be present. If a key is missing, the
	 * exception stops this method before initial runs, and OnNtApplicationLoaded is never sent.
	 */
	public void applicationStartup(String jsonOption)
	{
		try
		{
			JSONObject options = new JSONObject(jsonOption);
			boolean isDebugMode = options.getBoolean("DebugMode");
			mCanMakePayments = options.getBoolean("CanMakePayments");

			if(isDebugMode){
				NdCommplatform.getInstance().ndSetDebugMode(0);
			}

			NdAppInfo appInfo = new NdAppInfo();
			appInfo.setCtx(mActivity);
			appInfo.setAppId(options.getInt("AppID"));
			appInfo.setAppKey(options.getString("AppKey"));
			NdCommplatform.getInstance().initial(0, appInfo);
			NdCommplatform.getInstance().ndSetScreenOrientation(2);

			// In debug mode the update check is skipped and Unity is told at once that loading
			// finished.
			if(isDebugMode){
				UnityPlayer.UnitySendMessage("NtModule", "OnNtApplicationLoaded", "");
			}else{
				updateVersion();
			}
		}
		catch (JSONException err){
			System.out.println(err.getMessage());
		}
	}

	/**
	 * Runs the SDK's version-update check and decides in the callback whether Unity may continue
	 * loading. A response code other than 0 also lets loading continue, after a long toast asking
	 * the user to check the network.
	 */
	private void updateVersion()
	{
		System.out.println("\u00bc\u00ec\u00b2\u00e2\u00b0\u00e6\u00b1\u00be\u00b8\u00fc\u00d0\u00c2");
		NdCallbackListener<Integer> callback = new NdCallbackListener<Integer>()
		{
			public void callback(int responseCode, Integer updateType)
			{
				if(responseCode == 0)
				{
					boolean isForceUpdate = false;
					// Switching on the Integer unboxes it, so a null updateType would throw
					// NullPointerException before any message is sent.
					switch (updateType) {
						case 0:
							System.out.println("没有更新");
							break;
						case 1:
							System.out.println("没有SD卡");
							break;
						case 3:
							System.out.println("用户取消更新");
							break;
						case 4:
							System.out.println("检查更新失败");
							break;
						case 5:
							System.out.println("强制更新");
							isForceUpdate = true;
							break;
						case 6:
							System.out.println("推荐更新");
							break;
						default:
							break;
					}

					// 强制更新时不通知应用加载完毕
					if (!isForceUpdate) {
						UnityPlayer.UnitySendMessage("NtModule", "OnNtApplicationLoaded", "");
					}
				}
				else
				{
					Toast.makeText(mActivity, "检查更新失败，请检查是否连接网络", Toast.LENGTH_LONG).show();
					UnityPlayer.UnitySendMessage("NtModule", "OnNtApplicationLoaded", "");
				}
			}
		};
		NdCommplatform.getInstance().ndAppVersionUpdate(mActivity, callback);
	}

	/**
	 * A code of 0 is a success. A code of -12 still counts as logged in when the SDK reports an
	 * existing session, for example when the login dialog is cancelled while already signed in.
	 * Any other code is a failure, and the tip includes the code.
	 */
	private void handleLogined(int code, String callback)
	{
		try
		{
			String tip;
			boolean logined = false;
			JSONObject obj = new JSONObject();
			if(code == 0) {
				logined = true;
				tip = "登陆成功";
			}
			else if(code == -12) {
				tip = "取消登陆";

				if (NdCommplatform.getInstance().isLogined())
					logined = true;
			}
			else{
				tip = "登陆失败：" + code;
			}

			if(logined)
			{
				obj.put("Error", "");
				obj.put("Username", NdCommplatform.getInstance().getLoginNickName());
				// SessionID joins the login UIN and the session ID with a colon; for example, UIN
				// 123 and session abc give "123:abc". Password carries the session ID alone.
				obj.put("SessionID", NdCommplatform.getInstance().getLoginUin().toString() + ":" + NdCommplatform.getInstance().getSessionId());
				obj.put("Password", NdCommplatform.getInstance().getSessionId());
			}
			else
			{
				obj.put("Error", "Login Failed");
				obj.put("Username", "");
				obj.put("SessionID", "");
				obj.put("Password", "");
			}

			// The toast and console line appear for every outcome, success included, before the
			// reply is sent.
			Toast.makeText(mActivity, tip, Toast.LENGTH_SHORT).show();
			System.out.println(tip);

			UnityPlayer.UnitySendMessage("NtModule", callback, obj.toString());
		}
		catch (JSONException err){
		}
	}
}
