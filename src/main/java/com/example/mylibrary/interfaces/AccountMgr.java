/*
 * Callbacks for closing a dialog and for receiving a list of Xiaohao objects.
 */
package com.example.mylibrary.interfaces;

import com.example.mylibrary.bean.Xiaohao;

import java.util.List;

/**
 * @Description: 接口回调
 */
public interface AccountMgr {
    public void closeDialog();

    public void createAccount(List<Xiaohao> list);
}
