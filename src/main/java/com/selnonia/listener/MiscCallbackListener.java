/*
 * Groups listener types; the background login listener receives an int result code.
 */
package com.selnonia.listener;

public interface MiscCallbackListener {
	
	public interface OnLoginBackGroundProcessListener {
		void finishLoginProcess(int resultCode);
	}
	
	public interface OnLoginProcessListener {
		
	}
}
