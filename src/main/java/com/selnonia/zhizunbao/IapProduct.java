/*
 * Plain holder for one purchasable item's title, description, price and product ID, filled through
 * setters.
 */
package com.selnonia.zhizunbao;

public class IapProduct
{
	private String mTitle;
	private String mDescription;
	/**
	 * Stored as a float and turned into order money as text by the purchase code.
	 */
	private float mPrice;
	private String mProductID;
	
	public void setDescription(String value)
	{
		mDescription = value;
	}
	public String getDescription()
	{
		return mDescription;
	}
	
	public void setTitle(String value)
	{
		mTitle = value;
	}
	public String getTitle()
	{
		return mTitle;
	}
	public void setPrice(float value)
	{
		mPrice = value;
	}
	public float getPrice()
	{
		return mPrice;
	}
	public void setProductID(String value)
	{
		mProductID = value;
	}
	public String getProductID()
	{
		return mProductID;
	}
}
