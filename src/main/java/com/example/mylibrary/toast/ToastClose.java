package com.example.mylibrary.toast;

/**
 * Single-method callback interface whose close() takes no arguments and returns nothing.
 */
public interface ToastClose {
    public void close();
}
