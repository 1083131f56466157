package Common;

import com.unity3d.player.UnityPlayer;

/**
 * Hands a result to the engine: the game object, its method and the message.
 */
public class EngineCallback {
	public static void Do(String module, String method, String data) {
		UnityPlayer.UnitySendMessage(module, method, data);
	}
}
