/*
 * Adapts the UC game SDK to the NtModule interface used by Unity. applicationStartup reads IDs
 * from JSON and initialises the SDK, after which login, payment and the user centre run through
 * the SDK singleton and reply asynchronously through callbacks. Login outcomes from login,
 * switch-account and user-centre exits all go through handleLogined. It compares the SDK's current
 * session ID with the one stored in mSID to decide whether to report success, failure or nothing,
 * then sends a JSON result to the Unity object "NtModule". mSID is the only session state kept
 * here, and reinitialize clears it.
 */
package com.selnonia.zhizunbao;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.UCUIStyle;
import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NtModule_UC implements NtModule {
	private Activity mActivity;
	
	/**
	 * Session ID of the last login reported to Unity as successful; empty means none. Only
	 * handleLogined and reinitialize change it.
	 */
	private String mSID;
	/**
	 * Stays false until applicationStartup reads CanMakePayments from its options.
	 */
	private boolean mCanMakePayments;
	
	public NtModule_UC(Activity activity) {
		mActivity = activity;
		mSID = "";
		mCanMakePayments = false;
	}
	@Override
	public void reinitialize() {
		mSID = "";
	}
	
	@Override
	public boolean iapCanMakePayments() {
		return mCanMakePayments;
	}
	/**
	 * Gives the same fixed one-product reply as the other module, with only the ProductID
	 * differing; jsonString is ignored.
	 */
	@Override
	public void iapGetProductInfo(String jsonString, String callback) {
		try {
			JSONArray result = new JSONArray();
			
			JSONObject tmpProduct = new JSONObject();
			tmpProduct.put("ProductID", "UC_Android_GoldMoney");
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
		
		// The order serial is sent as custom info and the SDK session ID as the role ID; server 0
		// and grade "0" are fixed values.
		PaymentInfo pInfo = new PaymentInfo();
		pInfo.setAllowContinuousPay(false);
		pInfo.setCustomInfo(orderSerial);
		pInfo.setServerId(0);
		pInfo.setRoleId(UCGameSDK.defaultSDK().getSid());
		pInfo.setRoleName("UC_Android_User");
		pInfo.setGrade("0");
		 
		try {
			UCGameSDK.defaultSDK().pay(mActivity,
			    pInfo, new UCCallbackListener<OrderInfo>() {
			            @Override
			            public void callback(int statuscode, OrderInfo ro) {
			 
			                if (statuscode == 0 && ro != null) {
			                	Toast.makeText(mActivity, "支付成功", Toast.LENGTH_LONG).show();
			                }
			            }
			       });
		} catch (UCCallbackListenerNullException e) {
			System.out.println(e.getMessage());
		}
		// True is returned even if pay throws; callback is never used, so the player learns the
		// outcome only as a toast, on status 0 with a non-null order.
		return true;
	}

	@Override
	public void authLogin(String options, final String callback) {
		try {
			// handleLogined receives only the status code; msg is not used, and the session ID is
			// read back from the SDK.
			UCGameSDK.defaultSDK().login(mActivity, new UCCallbackListener<String>() {
				@Override
			    public void callback( int code, String msg ) {
					handleLogined(code, callback);
			    }
			});
		} catch (UCCallbackListenerNullException e) {
			System.out.println(e.getMessage());
		}
	}

	@Override
	public void authLoginAnonymous(String options, String callback) {
		authLogin(options, callback);
	}

	@Override
	public boolean authIsLogined() {
		// Logged in here means the SDK currently holds a non-empty session ID, whether or not mSID
		// is set.
		return !"".equals(UCGameSDK.defaultSDK().getSid());
	}

	@Override
	public boolean authIsGuest() {
		return false;
	}

	@Override
	public String authGetNickname() {
		return "UC用户";
	}

	@Override
	public void authEnterPlatform() {
		try {
			UCGameSDK.defaultSDK().enterUserCenter(mActivity,
			       new UCCallbackListener<String>() {
			            @Override
			            public void callback(int statusCode, String dumpdata) {
			                // Any non-zero status is a logout. It goes to handleLogined with its own
			                // code, so Unity hears of a failed login on "_OnLogin", not of a login.
			                switch(statusCode){
			                  case 0:
			                     break;
			                default :
			                	// 用户从UC退出，相当于登出游戏
			                	handleLogined(statusCode, "_OnLogin");
			                	break;
			             }
			          }
			      }
			);
		} catch (UCCallbackListenerNullException e) {
			System.out.println(e.getMessage());
		}
	}

	@Override
	public void authEnterAppBBS() {
		authEnterPlatform();
	}
	
	@Override
	public void authSwitchAccount(String options, final String callback){
		try {
			UCGameSDK.defaultSDK().enterUserCenter(mActivity,
			       new UCCallbackListener<String>() {
			            @Override
			            public void callback(int statusCode, String dumpdata) {
			                // Status 0 is treated as a completed login and any other status as a
			                // cancel (-600), so handleLogined compares the SIDs to decide whether
			                // anything is sent.
			                switch(statusCode){
			                  case 0:
			                	  handleLogined(0, callback);
			                     break;
			                default :
			                	// 用户从UC退出，相当于登出游戏
			                	handleLogined(-600, callback);
			                	break;
			             }
			          }
			      }
			);
		} catch (UCCallbackListenerNullException e) {
			System.out.println(e.getMessage());
		}
	}

	@Override
	public void applicationStartup(String jsonOption) {
		try {
			// A missing key throws JSONException before initSDK, so OnNtApplicationLoaded is never
			// sent; DebugMode is read before CanMakePayments, so a missing DebugMode also leaves
			// payments disabled.
			JSONObject options = new JSONObject(jsonOption);
			GameParamInfo gpi = new GameParamInfo();
			gpi.setCpId(options.getInt("UC_Android_CPID"));
			gpi.setGameId(options.getInt("UC_Android_GameID"));
			gpi.setServerId(options.getInt("UC_Android_ServerID"));
			boolean isDebug = options.getBoolean("DebugMode");
			mCanMakePayments = options.getBoolean("CanMakePayments");
			
			try {
				UCGameSDK.defaultSDK().setUIStyle(UCUIStyle.STANDARD);
				UCGameSDK.defaultSDK().initSDK(mActivity, UCLogLevel.DEBUG, isDebug, gpi, new UCCallbackListener<String>() {
					@Override
			        public void callback( int code, String msg ) {
						System.out.println( "msg:"+ msg );
						Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
						// Only a successful init (code 0) tells Unity that startup finished, while
						// the message is toasted in every case.
						switch(code) {
							case 0:
								UnityPlayer.UnitySendMessage("NtModule", "OnNtApplicationLoaded", "");
										break;
							default:
						        break;  
							}
			   }
			})
         ;
			} catch (UCCallbackListenerNullException e) {
				System.out.println(e.getMessage());
			}
			
		} catch(JSONException err) {
			System.out.println(err.getMessage());
		}
	}
	
	/**
	 * Decides from the status code and the old and new session IDs what Unity hears, then records
	 * the result in mSID.
	 */
	private void handleLogined(int code, String callback) {
		try {
			String tip = "";
			JSONObject obj = new JSONObject();
			boolean logined = false;
			boolean needSendMessage = true;
			
			String newSID = UCGameSDK.defaultSDK().getSid();
			Log.e("NtModule", "1");
			// Worked cases: code 0 with mSID empty sends success and stores the SID; code 0 with
			// mSID "a" and SDK SID "b" sends "Login Failed" with no toast and clears mSID; code
			// -600 with mSID empty, or any code other than 0 and -600, sends a failure with a
			// toast.
			if (code == 0) {
				if (!mSID.equalsIgnoreCase("") && !mSID.equalsIgnoreCase(newSID)) {
					//如果新旧SID不相同，则表示登陆另一个用户
					//Unity那边必须退回到登陆界面
					tip = "";
					Log.e("NtModule", "3");
				} else {
					logined = true;
					tip = "登陆成功";
					Log.e("NtModule", "2");		
				}
 			}else if (code == -600) {
 				//取消登陆
 				if ("".equals(mSID))
 				{
 					//初次登陆的情况下取消登陆
 					//Unity那边必须退回到登陆界面
 					tip = "取消登陆";
 					Log.e("NtModule", "4");
 				}
 				else if (newSID == mSID || (newSID != null && newSID.equals(mSID))) {
					//SID未变，表示直接返回游戏
					//Unity那边就不应当刷新
					logined = true;
					// With an unchanged SID and code -600 nothing is sent and mSID is kept.
					needSendMessage = false;
					Log.e("NtModule", "5");
				} 
			}
			else {
				tip = "登陆失败：" + code;
			}
			
			if (needSendMessage)
			{
				if (logined) {
					Log.e("NtModule", "6");
					obj.put("Error", "");
					obj.put("Username", "UC用户");
					// The session ID and the password are both the SDK session ID, and the
					// username is a fixed label.
					obj.put("SessionID", UCGameSDK.defaultSDK().getSid());
					obj.put("Password", UCGameSDK.defaultSDK().getSid());
					mSID = UCGameSDK.defaultSDK().getSid();
				}
				else {
					Log.e("NtModule", "7");
					obj.put("Error", "Login Failed");
					obj.put("Username", "");
					obj.put("SessionID", "");
					obj.put("Password", "");
					mSID = "";
				}
				
				if (!tip.equalsIgnoreCase("")) {
					Toast.makeText(mActivity, tip, Toast.LENGTH_SHORT)
					.show();				
				}
				System.out.println(tip);
				UnityPlayer.UnitySendMessage("NtModule", callback, obj.toString());
			}
		} catch (JSONException e1) {
			
		}
	}
}
