// Stand-in for the Downjoy SDK's payment parameters.
package com.downjoy.to;

public class DownjoyPaymentTO {
	public String mid;
	public String gid;
	public String sid;
	public String uif;
	public String utp;
	public String eif;
	public String bakurl;
	public String timestamp;
}
