/*
 * Builds GET request URLs for a game account service: login, registration, password change and
 * reset, security questions, profile update and payment. It also opens the login, account and pay
 * screens, and runs plain HTTP GET calls that return the response body. LoginWindow stores the
 * Context and callback in static fields, and getMacAddress and getLocalIP read that Context, so a
 * URL built before the first LoginWindow call gets an empty mac. The static msCode and msToken,
 * which this class never assigns, feed the change-password, update and pay URLs. Each Compose
 * method joins constant fragments with caller values in a fixed order.
 */
package com.daldevia.normalwindow;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.format.Formatter;
import android.widget.Toast;

import com.daldevia.tool.GameTool;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Enumeration;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class soquWindows {
	/**
	 * Shared by every instance and set only by LoginWindow; getMacAddress returns an empty string
	 * while it is still null.
	 */
	public static Context msContext = null;
	public static soquAction msCurAction = null;
	public static String msUsername = null;
	public static String msPass = null;
	/**
	 * msCode and msToken are appended unencoded by ComposeChangePass, ComposeUpdateUrl and
	 * ComposePayUrl; while they are null, StringBuffer.append writes the text "null".
	 */
	public static String msCode = null;
	public static String msToken = null;
	
	/**
	 * Each value except eLoginOutSpace maps to a type word in ComposeAskQuestionUrl and
	 * ComposeCheckAnswer; eLoginOutSpace matches no case, so the type value is left empty.
	 */
	public enum ELoginType{
		
		eLoginNormal,
		eLoginEmail,
		eLoginPhone,
		eLoginOutSpace
	}
	
	/**
	 * Mapped to the method words mail, sms and qa in ComposeCheckTokenEff and ComposeResetPass.
	 */
	public enum EResetType{
		
		eResetEmail,
		eResetPhone,
		eResetQuestion
	}
	
	/**
	 * Path fragments end in "?key=" so the first value follows directly, and every later fragment
	 * starts with '&'; the Compose methods rely on this when they join fragments with no
	 * separators.
	 */
	public final String fsUrl = "https://api-sandbox.gamesdk.example/";
	final String fsDevice = "&device=3";
	final String fsGameServer = "&game_server_id=1000112";
	final String fsChannel = "&channels=10001120001";
	//login parament
	final String fsType = "login/index/?type=";
	final String fsUserName = "&username=";
	final String fsPass = "&password=";
	final String fsMac = "&mac=";
	final String fsUid = "&udid=";
	final String fsOpenid = "&open_udid=";
	final String fsServerID = "&game_server_id=10";
	final String fsLoginChannel = "&channels=789";
	/**
	 * Sent as the Apikey header by HttpApikeyGet and as the apikey query value in ComposePayUrl.
	 */
	final String fsKey = "YOUR_API_KEY";
	
	//regester parament
	final String fsRegType = "login/register/?type=";
	final String fsRegEmail = "&email=";
	final String fsRegMobile = "&mobile=";
	final String fsRegQuestion = "&question=";
	final String fsRegAnswer = "&answer=";
	
	//change password pama
	final String fsChCode = "login/changePassword/?code=";
	final String fsChToken = "&token=";
	final String fsChNewPass = "&new_password=";
	
	// update
	final String fsupdateUrl = "login/updateUserInfo/?code=";
	
	//reset pass
	final String fsresetPassEmail = "login/SendResetPasswordEmail/?email=";
	final String fsrePassPhone = "login/SendResetPasswordSMS/?phone=";
	/**
	 * Already carries its own '?type=password', so ComposeCheckTokenEff adds the method as a
	 * further '&' parameter through fsresetType.
	 */
	final String fsCheckEff = "login/ValidateToken/?type=password";
	final String fsresetType = "&method=";
	/**
	 * Ends in '?method=', so ComposeResetPass appends the method word straight after it with no
	 * fsresetType.
	 */
	final String fsresetPass = "login/ResetPasswordByToken/?method=";
	
	//ask question
	final String fsaskQuestion = "login/FindResetPasswordQuestion/?username=";
	final String fsaskType = "&type=";
	final String fsCheckAnswer = "login/CheckPasswordAnswer/?username=";
	
	//pay 
	final String fsPayUrl = "https://api-sandbox.gamesdk.example/payment/recharge?paytype=";
	final String fsPayType = "alipay";
	final String fsPayOrder = "&game_order_id=";
	final String fsMoney = "&money=";
	final String fsPoint = "&point=";
	final String fsApiKey = "&apikey=";
	final String fsCode = "&code=";
	final String fsClientip = "&clientIp=";
	final String fsphone = "&phone=";
	final String fsname = "&name=";
	final String fspayChannel = "&channelid=";
	
	public void LoginWindow(Context context,soquAction act)
	{
		try
		{
			System.out.println(" start login window......");
			Intent itent = new Intent();
			itent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			itent.setClass(context,NormalWindowLogin.class);
			context.startActivity(itent);
			
			
		}
		catch (Exception e)
		{
			System.out.println("login exception:"+e.getMessage());
		}
	       // Assigned after the try block, so the Context and callback are stored even when
	       // startActivity throws.
	       msContext = context;
	       msCurAction = act;
	}
	
	public void ShowUserInfo(Context context)
	{
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		intent.setClass(context,SoquFunSelect.class);
		context.startActivity(intent);
	}
	
	public void ShowPayPanel(Context context,String orderId)
	{
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("OrderId", orderId);
		// NEW_TASK lets this start from a Context that is not an Activity, such as the one stored
		// in msContext.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtras(bundle);
		intent.setClass(context,SoquPayPanel.class);
		context.startActivity(intent);
	}
	
	public String HttpApikeyGet(Context context,String url)
	{
		// Stays empty unless the status is exactly 200, so a non-200 reply and a network failure
		// both give "" to the caller.
		String reQuestStr = new String();
		HttpGet hrequest = new HttpGet(url);
		hrequest.addHeader("Apikey", fsKey);
		HttpClient hClient = new DefaultHttpClient();
		
		try
		{
			HttpResponse httpResponse = hClient.execute(hrequest);
			
			if (httpResponse.getStatusLine().getStatusCode() == 200)
			{
				reQuestStr = EntityUtils.toString(httpResponse.getEntity());
			}	
		}
		catch (Exception e)
		{
			System.out.println("net exception error......");
			Toast.makeText(context, "网络异常！", 
					Toast.LENGTH_SHORT).show();
		}
		finally
		{
			// Each call makes its own DefaultHttpClient, so its connection manager is shut down on
			// every path, including failure.
			hClient.getConnectionManager().shutdown();
		}
		
		return reQuestStr;
	}
	
	/**
	 * Same flow as HttpApikeyGet, without the Apikey header.
	 */
	public String HttpNormalGet(Context context,String url)
	{
		String reQuestStr = new String();
		HttpGet hrequest = new HttpGet(url);
		HttpClient hClient = new DefaultHttpClient();
		
		try
		{
			HttpResponse httpResponse = hClient.execute(hrequest);
			
			if (httpResponse.getStatusLine().getStatusCode() == 200)
			{
				reQuestStr = EntityUtils.toString(httpResponse.getEntity());
			}	
		}
		catch (Exception e)
		{
			System.out.println("net exception error......");
			Toast.makeText(context, "网络异常！", 
					Toast.LENGTH_SHORT).show();
		}
		finally
		{
			hClient.getConnectionManager().shutdown();
		}
		
		return reQuestStr;
	}
	
	/** A query value in UTF-8 URL encoding, so that reserved characters stay inside the value. */
	private String u8(String value)
	{
		try
		{
			return URLEncoder.encode(value,"UTF-8");
		}
		catch (Exception e)
		{
			System.out.println(" url value encode exception......");
			return "";
		}
	}
	
	public String getMacAddress()
	{
		String result = "";
		if (msContext == null)
		{
			return result;
		}
		
		// Requires msContext, which LoginWindow sets; the early return above covers the case
		// before any login window has been opened.
		WifiManager wifiManager = (WifiManager) msContext.getSystemService
				( Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		
		result = wifiInfo.getMacAddress();
		return result;
	}

	public String getLocalIP(){
        WifiManager wifiManager = (WifiManager) msContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        int ipAddress = info.getIpAddress();
        if(ipAddress>0){
            String ipStr = Formatter.formatIpAddress(ipAddress);
            if (ipStr != null && ipStr.length() > 0) {
                return ipStr;
            }
        }

        // fall back to the first non-loopback address of any interface
        try {
            // Takes the first non-loopback address of any interface, which may be an IPv6 text
            // form; null comes back if none is found or enumeration fails.
            for(Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for(Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();){
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if(!inetAddress.isLoopbackAddress()){
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            System.out.println("WifiPreference IpAddress:"+ ex.toString());
        }
        return null;
    }
	
	public String composeHttpStr(int loginType,String userName,String passWord)
	{
		StringBuffer httpStr = new StringBuffer();
		httpStr.append(fsUrl);
		httpStr.append(fsType);
		// Only 1 to 4 write a digit; any other value leaves "type=" empty.
		switch (loginType)
		{
		case 1:
			httpStr.append("1");
			break;
		case 2:
			httpStr.append("2");
			break;
		case 3:
			httpStr.append("3");
			break;
		case 4:
			httpStr.append("4");
			break;
		}
		httpStr.append(fsUserName);
		String u8name = "";
		try
		{
			// A null or unencodable name leaves u8name empty. With type 2 and user "a b", the URL
			// begins "login/index/?type=2&username=a+b&password=".
			u8name = URLEncoder.encode(userName,"UTF-8");
		}
		catch (Exception e)
		{
			System.out.println(" user name to u8 error....");
		}
		httpStr.append(u8name);
		httpStr.append(fsPass);
		// The password is passed through GameTool.MD5Str and never appended as typed.
		httpStr.append(GameTool.MD5Str(passWord));
		httpStr.append(fsMac);
		String macStr;
		macStr = getMacAddress();
		httpStr.append(macStr);
		
		// The udid and open_udid keys are appended with no values between them.
		httpStr.append(fsUid);
		httpStr.append(fsOpenid);
		httpStr.append(fsDevice);
		// Login uses fsServerID and fsLoginChannel, unlike registration, which uses fsGameServer
		// and fsChannel.
		httpStr.append(fsServerID);
		httpStr.append(fsLoginChannel);
		return httpStr.toString();
	}
	
	
	public String ComposeRegesterHttp(int regesterType,String username,String passWord,String email,
			String phoneNum,String question,String answer)
	{
		StringBuffer httpUrl = new StringBuffer();
		
		httpUrl.append(fsUrl);
		httpUrl.append(fsRegType);
		
		// Same 1 to 4 mapping as composeHttpStr; other values leave "type=" empty.
		switch (regesterType)
		{
		case 1:
			httpUrl.append("1");
			break;
		case 2:
			httpUrl.append("2");
			break;
		case 3:
			httpUrl.append("3");
			break;
		case 4:
			httpUrl.append("4");
			break;
		}
		
		httpUrl.append(fsUserName);
		String u8name = "";
		try
		{
			u8name = URLEncoder.encode(username,"UTF-8");
		}
		catch (Exception e)
		{
			System.out.println(" regester url name to u8 error.....");
		}
		httpUrl.append(u8name);
		httpUrl.append(fsPass);
		httpUrl.append(GameTool.MD5Str(passWord));
		httpUrl.append(fsMac);
		String macStr;
		macStr = getMacAddress();
		
		httpUrl.append(macStr);
		httpUrl.append(fsRegEmail);
		httpUrl.append(u8(email));
		httpUrl.append(fsRegMobile);
		httpUrl.append(u8(phoneNum));
		httpUrl.append(fsUid);
		httpUrl.append(fsOpenid);
		httpUrl.append(fsDevice);
		
		httpUrl.append(fsGameServer);
		httpUrl.append(fsChannel);
		
		// The question and answer keys are always written, but their values are added only when
		// non-empty, so null and "" both give "&question=".
		httpUrl.append(fsRegQuestion);
		if (question != null && question.length() > 0)
		{
			try
			{
				httpUrl.append(URLEncoder.encode(question,"UTF-8"));
			}
			catch (Exception e)
			{
				System.out.println(" encode question exception.......");
			}
		}
		
		httpUrl.append(fsRegAnswer);
		if (answer != null && answer.length() > 0)
		{
			try
			{
				httpUrl.append(URLEncoder.encode(answer,"UTF-8"));
			}
			catch (Exception e)
			{
				System.out.println("encode answer exception......");
			}
		}
		return httpUrl.toString();
	}
	
	public String ComposeChangePass(String oldPass,String newPass)
	{
		StringBuffer httpUrlChange = new StringBuffer();
		
		httpUrlChange.append(fsUrl);
		httpUrlChange.append(fsChCode);
		// msCode and msToken are appended raw, not URL-encoded.
		httpUrlChange.append(msCode);
		
		httpUrlChange.append(fsChToken);
		httpUrlChange.append(msToken);
		
		httpUrlChange.append(fsPass);
		// Both old and new passwords go through GameTool.MD5Str, old as password and new as
		// new_password.
		httpUrlChange.append(GameTool.MD5Str(oldPass));
		
		httpUrlChange.append(fsChNewPass);
		httpUrlChange.append(GameTool.MD5Str(newPass));
		
		return httpUrlChange.toString();
	}
	
	public String ComposeUpdateUrl(String strPhone,String strEmail,String question,String answer)
	{
		StringBuffer updateUrl = new StringBuffer();
		
		updateUrl.append(fsUrl);
		updateUrl.append(fsupdateUrl);
		updateUrl.append(msCode);
		updateUrl.append(fsChToken);
		updateUrl.append(msToken);
		updateUrl.append(fsRegMobile);
		// u8 turns a null phone or email into an empty value, so the key is still sent.
		updateUrl.append(u8(strPhone));
		updateUrl.append(fsRegEmail);
		updateUrl.append(u8(strEmail));
		
		updateUrl.append(fsRegQuestion);
		if (question != null && question.length() > 0)
		{
			try
			{
				updateUrl.append(URLEncoder.encode(question,"UTF-8"));
			}
			catch (Exception e)
			{
				System.out.println(" encode question exception.......");
			}
		}
		
		updateUrl.append(fsRegAnswer);
		if (answer != null && answer.length() > 0)
		{
			try
			{
				updateUrl.append(URLEncoder.encode(answer,"UTF-8"));
			}
			catch (Exception e)
			{
				System.out.println("encode answer exception......");
			}
		}
		
		return updateUrl.toString();
	}
	
	public String ComposeResetPassEmail(String emailAddr)
	{
		StringBuffer resetPassEmail = new StringBuffer();
		
		resetPassEmail.append(fsUrl);
		resetPassEmail.append(fsresetPassEmail);
		resetPassEmail.append(u8(emailAddr));
		
		return resetPassEmail.toString();
	}
	
	public String ComposeResetPassPhone(String phoneNum)
	{
		StringBuffer rePassPhone = new StringBuffer();
		rePassPhone.append(fsUrl);
		rePassPhone.append(fsrePassPhone);
		rePassPhone.append(u8(phoneNum));
		
		return rePassPhone.toString();
	}
	
	public String ComposeCheckTokenEff(EResetType type, String token)
	{
		StringBuffer checkTokenUrl = new StringBuffer();
		checkTokenUrl.append(fsUrl);
		checkTokenUrl.append(fsCheckEff);
		
		checkTokenUrl.append(fsresetType);
		
		// fsresetType starts with '&' because fsCheckEff already opened the query string.
		switch (type)
		{
		case eResetEmail:
			checkTokenUrl.append("mail");
			break;
			
		case eResetPhone:
			checkTokenUrl.append("sms");
			break;
			
		case eResetQuestion:
			checkTokenUrl.append("qa");
			break;
		}
		
		checkTokenUrl.append(fsChToken);
		checkTokenUrl.append(u8(token));
		
		return checkTokenUrl.toString();
	}
	
	public String ComposeResetPass(EResetType type, String token,String pass)
	{
		StringBuffer resetUrl = new StringBuffer();
		
		resetUrl.append(fsUrl);
		resetUrl.append(fsresetPass);
		
		// The method word goes right after "?method=" in fsresetPass.
		switch (type)
		{
		case eResetEmail:
			resetUrl.append("mail");
			break;
			
		case eResetPhone:
			resetUrl.append("sms");
			break;
			
		case eResetQuestion:
			resetUrl.append("qa");
			break;
		}
		
		resetUrl.append(fsChToken);
		resetUrl.append(u8(token));
		
		resetUrl.append(fsPass);
		// The new password is passed through GameTool.MD5Str, as in login.
		resetUrl.append(GameTool.MD5Str(pass));
		
		return resetUrl.toString();
	}
	
	public String ComposeAskQuestionUrl(ELoginType type,String loginName)
	{
		StringBuffer askUrl = new StringBuffer();
		askUrl.append(fsUrl);
		askUrl.append(fsaskQuestion);
		askUrl.append(u8(loginName));
		
		askUrl.append(fsaskType);
		
		// eLoginOutSpace has no case here, so "&type=" ends the URL with no value.
		switch (type)
		{
		case eLoginNormal:
			askUrl.append("username");
			break;
		case eLoginEmail:
			askUrl.append("email");
			break;
		case eLoginPhone:
			askUrl.append("mobile");
			break;
		}
		return askUrl.toString();
	}
	
	public String ComposeCheckAnswer(ELoginType type,String answer,String username)
	{
		StringBuffer checkUrl = new StringBuffer();
		checkUrl.append(fsUrl);
		checkUrl.append(fsCheckAnswer);
		
		// The name follows "?username=" directly; a null or empty name leaves that value blank,
		// while the answer and type keys are still added.
		if (username != null && username.length() > 0)
		{
			try
			{
				checkUrl.append(URLEncoder.encode(username,"UTF-8"));
			}
			catch (Exception e)
			{
				System.out.println("check answer encode username exception.....");
			}
		}
		
		checkUrl.append(fsRegAnswer);
		if (answer != null && answer.length() > 0)
		{
			try
			{
				checkUrl.append(URLEncoder.encode(answer,"UTF-8"));
			}
			catch (Exception e)
			{
				System.out.println("check answer encode answer exception......");
			}
		}
		
		checkUrl.append(fsaskType);
		switch (type)
		{
		case eLoginNormal:
			checkUrl.append("username");
			break;
		case eLoginEmail:
			checkUrl.append("email");
			break;
		case eLoginPhone:
			checkUrl.append("mobile");
			break;
		}
		
		return checkUrl.toString();
	}
	
	public String ComposePayUrl(String payOrder,String money,
			String point,String payphone,String payname)
	{
		StringBuffer payUrl = new StringBuffer();
		
		payUrl.append(fsPayUrl);
		payUrl.append(fsPayType);
		
		payUrl.append(fsMoney);
		// money, point and payOrder are appended as given, without URL encoding.
		payUrl.append(money);
		
		payUrl.append(fsPoint);
		payUrl.append(point);
		
		payUrl.append(fsChToken);
		payUrl.append(msToken);
		
		payUrl.append(fsCode);
		payUrl.append(msCode);
		
		payUrl.append(fsApiKey);
		payUrl.append(fsKey);
		
		payUrl.append(fsClientip);
		// getLocalIP can return null, which append writes as "null".
		payUrl.append(getLocalIP());
		
		payUrl.append(fsServerID);
		
		payUrl.append(fsphone);
		// The phone goes in only when it is longer than 10 characters: an 11-character number is
		// sent, a 10-character one leaves "&phone=" empty.
		if (payphone != null && payphone.length() > 10)
		{
			payUrl.append(payphone);
		}
		
		payUrl.append(fsname);
		// A null name gives an empty value; an empty name encodes to "" and also leaves it empty.
		if (payname != null)
		{
			try
			{
				payUrl.append(URLEncoder.encode(payname,"UTF-8"));
			}
			catch (Exception e)
			{
				System.out.println("pay user name encode exception....");
			}
		}
		
		payUrl.append(fsMac);
		payUrl.append(getMacAddress());
		
		// channelid is written with no value, and fsPayOrder follows it directly.
		payUrl.append(fspayChannel);
		
		payUrl.append(fsPayOrder);
		payUrl.append(payOrder);
		
		return payUrl.toString();
	}
}
