/*
 * Stand-in for Unity's engine side of UnityPlayer.UnitySendMessage (the engine is not part of this
 * build): it keeps every message it is sent, in order, for the start and the tests to read.
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
	/** Messages received, each as "gameObject.method(message)". */
	public static final List<String> messages = new ArrayList<>();

	public static synchronized void UnitySendMessage(String gameObject, String method, String message) {
		messages.add(gameObject + "." + method + "(" + message + ")");
	}
}
