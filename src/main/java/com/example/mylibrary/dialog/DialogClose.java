/*
 * Single callback for when a dialog closes, used by PayOkDialog after dismiss.
 */
package com.example.mylibrary.dialog;

public interface DialogClose {
    void Close();
}
