// Stand-in for Unity's activity of the same name (Unity is an engine, not rebuilt here): a plain
// Activity, so that the plug-in's activity runs without Unity. Not packed into the jar.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerNativeActivity extends Activity {
}
