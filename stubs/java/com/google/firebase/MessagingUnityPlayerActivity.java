package com.google.firebase;

import com.unity3d.player.UnityPlayerActivity;

/**
 * Stand-in for Firebase Unity's MessagingUnityPlayerActivity, which no registry serves: a plain
 * UnityPlayerActivity so that the project's activity can run.
 */
public class MessagingUnityPlayerActivity extends UnityPlayerActivity {
}
