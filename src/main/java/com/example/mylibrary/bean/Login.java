/*
 * Pairs the logged-in User with a list of Xiaohao entries, each reached through a plain getter and
 * setter with no checks.
 */
package com.example.mylibrary.bean;

import java.util.List;

public class Login {

    private User user;
    private List<Xiaohao> xiao_list;


    public void setUser(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }

    public void setXiaoList(List<Xiaohao> xiao_list) {
        this.xiao_list = xiao_list;
    }

    public List<Xiaohao> getXiaoList() {
        return xiao_list;
    }
}
