/*
 * Holds a payment quote: the amount, a game order id, two balances, and the list of PayChannelBean
 * options to pay with. Each field has a plain getter and setter whose names drop the underscores
 * of the field names. It implements Serializable, and the PayChannelBean type held in its list
 * does too.
 */
package com.example.mylibrary.bean;

import java.io.Serializable;
import java.util.List;

public class GamePayBean implements Serializable{

    /**
     * Amounts and balances are kept as strings, so any numeric use must parse them first.
     */
    private String money;
    private String game_order_id;
    private String pingtaibi_balance;
    private String voucher_balance;
    private List<PayChannelBean> pay_channel;

    public void setMoney(String money) {
        this.money = money;
    }

    public String getMoney() {
        return money;
    }

    public void setGameOrderId(String game_order_id) {
        this.game_order_id = game_order_id;
    }

    public String getGameOrderId() {
        return game_order_id;
    }

    public void setPingtaibiBalance(String pingtaibi_balance) {
        this.pingtaibi_balance = pingtaibi_balance;
    }

    public String getPingtaibiBalance() {
        return pingtaibi_balance;
    }

    public void setVoucherBalance(String voucher_balance) {
        this.voucher_balance = voucher_balance;
    }

    public String getVoucherBalance() {
        return voucher_balance;
    }

    public void setPayChannel(List<PayChannelBean> pay_channel) {
        this.pay_channel = pay_channel;
    }

    public List<PayChannelBean> getPayChannel() {
        return pay_channel;
    }


}
