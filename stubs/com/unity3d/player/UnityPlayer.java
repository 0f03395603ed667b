// Stand-in for the Unity engine's player (not served by any registry): it keeps the running Unity
// activity and logs each message sent to a Unity object under the tag "Unity", so a run shows what
// Unity would receive.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String argument) {
        Log.i("Unity", gameObject + "." + method + "(" + argument + ")");
    }
}
