package com.example.mylibrary.toast;

/**
 * Single-method contract for setting an animation speed as a float.
 */
public interface Indeterminate {
    public void setAnimationSpeed(float speed);
}
