// Stand-in for the Unity player that hosts this plug-in: it only receives the messages that the
// modules send to Unity, logs each one and keeps them in order for whoever plays Unity's part.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
	/** Every message received, as {object, method, message}. */
	public static final List<String[]> messages = new ArrayList<String[]>();

	public static void UnitySendMessage(String object, String method, String message) {
		synchronized (messages) {
			messages.add(new String[] { object, method, message });
		}
		System.out.println("Unity <- " + object + "." + method + "(" + message + ")");
	}
}
