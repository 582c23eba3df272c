/*
 * Describes one payment channel inside GamePayBean: its id, display name, image, a pay type
 * number, the allowed amount range and a list of fixed amounts. The accessors are plain but
 * renamed: setId and getId touch pay_type_id, setName and getName touch pay_type_name, and setImg
 * and getImg touch pay_type_img.
 */
package com.example.mylibrary.bean;

import java.io.Serializable;
import java.util.List;

public class PayChannelBean implements Serializable{

    private int pay_type_id;
    private String pay_type_name;
    private String pay_type_img;
    private int paytype;
    /**
     * The range bounds are strings while fixed_amount holds Double values, so comparing an amount
     * against the bounds needs a parse first.
     */
    private String max_amount;
    private String min_amount;
    private List<Double> fixed_amount;

    public void setId(int pay_type_id) {
        this.pay_type_id = pay_type_id;
    }

    public int getId() {
        return pay_type_id;
    }

    public void setName(String pay_type_name) {
        this.pay_type_name = pay_type_name;
    }

    public String getName() {
        return pay_type_name;
    }

    public void setImg(String pay_type_img) {
        this.pay_type_img = pay_type_img;
    }

    public String getImg() {
        return pay_type_img;
    }

    public void setPaytype(int paytype) {
        this.paytype = paytype;
    }

    public int getPaytype() {
        return paytype;
    }

    public void setMaxAmount(String max_amount) {
        this.max_amount = max_amount;
    }

    public String getMaxAmount() {
        return max_amount;
    }

    public void setMinAmount(String min_amount) {
        this.min_amount = min_amount;
    }

    public String getMinAmount() {
        return min_amount;
    }

    public void setFixedAmount(List<Double> fixed_amount) {
        this.fixed_amount = fixed_amount;
    }

    public List<Double> getFixedAmount() {
        return fixed_amount;
    }
}
