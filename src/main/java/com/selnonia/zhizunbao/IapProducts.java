/*
 * Catalog of IapProduct entries keyed by product ID; addProduct builds an entry and getProduct
 * looks it up.
 */
package com.selnonia.zhizunbao;

import java.util.Hashtable;
import java.util.Map;

public class IapProducts
{
	private Map<String, IapProduct> mProducts;
	
	public IapProducts()
	{
		mProducts = new Hashtable<String, IapProduct>();
	}
	
	public void addProduct(String title, String description, float price, String productID)
	{
		IapProduct product = new IapProduct();
		product.setTitle(title);
		product.setDescription(description);
		product.setPrice(price);
		product.setProductID(productID);
		
		// A repeated productID replaces the earlier entry; Hashtable rejects null keys, so
		// productID must not be null.
		mProducts.put(productID, product);
	}
	
	public IapProduct getProduct(String productID)
	{
		return mProducts.get(productID);
	}
}
