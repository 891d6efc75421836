/*
 * Holds a single compile-time flag, Release, set to true.
 */
package com.unity3d.player;

public class GameConfig {
    public static final boolean Release = true;
}
