/*
 * Response data holding the third-party openid and the session id returned after login.
 */
package com.dornero.android.joint.bean;

import com.s1.lib.internal.ResponseData;

public class SocialLoginId extends ResponseData {

    /**
     * 第三方登录的openid
     */
    public String openid;

    /**
     * 服务器返回的session_id数据
     */
    public String sessionid;
}
