/*
 * Declares the game-facing operations: reinitializing, login and account actions, login queries,
 * in-app purchase calls and startup.
 */
package com.selnonia.zhizunbao;

public interface NtModule {
	public void reinitialize();
	
	public void authLoginAnonymous(String callback, String userData);
	
	public void authLogin(String callback, String userData);
	
	public void authEnterPlatform();
	
	public void authSwitchAccount(String callback, String userData);
	
	public void authEnterAppBBS();
	
	public boolean authIsLogined();
	
	public boolean authIsGuest();
	
	public String authGetNickname();
	
	public boolean iapCanMakePayments();
	
	public void iapGetProductInfo(String productIDs, String callback);
	
    /**
     * Takes an order serial as well as the product ID, the two inputs that
     * LeYouActivity.purchaseProduct uses.
     */
    public boolean iapBuyProduct(String productID, String orderSerial, String callback);

	public void applicationStartup(String callback);
}
