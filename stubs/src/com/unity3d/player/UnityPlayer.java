// Stand-in for the Unity engine's UnityPlayer (the engine is not rebuilt here): UnitySendMessage keeps
// each message sent to the game, so that a run can read what reached it.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
	/** Every message sent, oldest first, each as {object, method, message}. */
	public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

	/**
	 * Records only; Unity would invoke the named GameObject's method.
	 */
	public static void UnitySendMessage(String object, String method, String message) {
		messages.add(new String[] { object, method, message });
	}
}
