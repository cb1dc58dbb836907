/*
 * Stand-in for the Unity engine's player activity (com.unity3d.player, not served by any registry).
 * The engine's own activity hosts the game view; here it is a plain Activity so that subclasses run.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
