/*
 * Implements NtModule by handing login, account switching and purchases to a LeYouActivity, while
 * keeping the product table and platform settings here. mLeYouActivity is null until
 * applicationStartup creates it, so every method that uses it, reinitialize included, depends on
 * startup having run. iapGetProductInfo and iapBuyProduct share the product table: prices sent
 * from Unity overwrite the stored ones, and a purchase passes the looked-up product object on.
 * After startup, most auth calls simply forward to mLeYouActivity.
 */
package com.selnonia.zhizunbao;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NtModule_LeYou implements NtModule
{
    Activity mActivity;
    private LeYouActivity mLeYouActivity;
    private IapProducts mProducts;
    private boolean mCanMakePayments;
    private String mAppID;
    private String mPartner;
    private String mServerID;

    public NtModule_LeYou(Activity activity)
    {
    	mActivity = activity;
    	mLeYouActivity = null;
    	mCanMakePayments = false;
    	// The settings start as empty strings rather than null, and applicationStartup replaces
    	// them.
    	mAppID = "";
    	mPartner = "";
    	mServerID = "";

        // 编辑产品信息
        mProducts = new IapProducts();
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
    	// Throws NullPointerException if called before applicationStartup has created
    	// mLeYouActivity.
    	mLeYouActivity.reset();
    }

    public boolean iapCanMakePayments()
    {
    	return mCanMakePayments;
    }

    /**
     * Known IDs take the caller's Price, which is read as an int and stored in the shared product;
     * unknown IDs are left out of the reply. A JSONException is only printed, and in that case the
     * callback is never sent.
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
                float price = jsonProduct.getInt("Price");

                IapProduct product = mProducts.getProduct(productID);
                if(product != null)
                {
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

            UnityPlayer.UnitySendMessage("NtModule", callback, tmpResult.toString());
        }
        catch (JSONException err){
            System.out.println(err.getMessage());
        }
    }

    /**
     * Returns true once the request has been handed to mLeYouActivity, so it does not reflect the
     * payment outcome. An unknown product ID returns false and starts nothing.
     */
    public boolean iapBuyProduct(String productID, String orderSerial, final String callback)
    {
        IapProduct product = mProducts.getProduct(productID);

    	if(product != null)	{
	        mLeYouActivity.purchaseProduct(orderSerial, product, callback);
	        return true;
    	}

        return false;
    }

    public void authLogin(String options, final String callback) {
		// Only the callback name is passed on; the options string is not forwarded.
		mLeYouActivity.login(callback);
    }

    public void authLoginAnonymous(String options, final String callback){
    	mLeYouActivity.login(callback);
    }

    public boolean authIsLogined(){
    	return mLeYouActivity.isLogined();
    }

    public boolean authIsGuest(){
    	return false;
    }

    public String authGetNickname(){
    	return mLeYouActivity.getNickname();
    }

    public void authEnterPlatform() {
    }

    public void authEnterAppBBS() {
    }

    public void authSwitchAccount(String options, final String callback) {
    	// Account switching goes to its own method on mLeYouActivity and also receives only the
    	// callback name.
    	mLeYouActivity.switchAccount(callback);
    }

    /**
     * LeYou_AppID, LeYou_Partner and LeYou_ServerID must all be present along with
     * CanMakePayments. If one is missing, mLeYouActivity stays null and Unity is never told that
     * loading finished.
     */
    public void applicationStartup(String jsonOption)
    {
    	try
        {
            JSONObject options = new JSONObject(jsonOption);
            mCanMakePayments = options.getBoolean("CanMakePayments");

            // The three settings are read into fields before LeYouActivity is constructed, because
            // the constructor receives them together with this module.
            mAppID = options.getString("LeYou_AppID");
            mPartner = options.getString("LeYou_Partner");
            mServerID = options.getString("LeYou_ServerID");

            // 初始化
            mLeYouActivity = new LeYouActivity(this, mAppID, mPartner, mServerID);

            // 通知应用已经初始化完毕
            UnityPlayer.UnitySendMessage("NtModule", "OnNtApplicationLoaded", "");
        }
        catch (JSONException err){
            System.out.println(err.getMessage());
        }
    }
}
