/*
 * Holds whether an order is paid; ChannelCallsTest parses order-status reply data into it.
 */
package com.example.mylibrary.bean;

public class PayStatus {
    private boolean status;

    public boolean getStatus() {
        return status;
    }
}
