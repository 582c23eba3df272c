/*
 * Callbacks into the game for init, login, logout and successful payment with its order id.
 */
package com.example.mylibrary.center.listener;

public interface GameListener {
    void IniSuccess();

    void LoginSuccess();

    void LoginOut();

    void PaySuccess(String orderId);

}
