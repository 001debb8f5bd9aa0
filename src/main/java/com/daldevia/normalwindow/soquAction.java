/*
 * Declares two handlers: one for a login action carrying a Bundle, one for payment.
 */
package com.daldevia.normalwindow;

import android.os.Bundle;

public interface soquAction
{
	public void OnActionLogin(Bundle bData);
	
	public void OnActionPay();
}
