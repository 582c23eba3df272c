/*
 * Holds the debug flag and the game's callback listener for SDK setup.
 */
package com.example.mylibrary.center.config;

import com.example.mylibrary.center.listener.GameListener;

public class SdkConfig {
    public boolean Debug;
    public GameListener gameListener;
}
