package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's UnityPlayerActivity, the engine's activity that hosts the game. Unity is
 * not to be had here: this is a plain Activity so that the project's activity can run.
 */
public class UnityPlayerActivity extends Activity {
}
