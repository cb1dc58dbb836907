/*
 * Response data for an account's security settings: three achievement-sharing flags for social
 * networks and the bound phone number.
 */
package com.dornero.android.joint.bean;

import com.s1.lib.internal.ResponseData;

public class Security extends ResponseData {

    public boolean allow_achivement_send_weibo_sina;
    public boolean allow_achivement_send_weibo_tencent;
    public boolean allow_achivement_send_weibo_renren;

    /**
     * 绑定的手机号码
     */
    public String phone;
}
