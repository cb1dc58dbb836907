package com.dornero.android.user.bean;

/**
 * The logged-in own account's security info as account/getProtectInfo answers it: the bound
 * mobile (with its region prefix), whether the password is the user's own (false: the one the
 * system made for the account) and the security question. The settings screens update it after
 * their changes.
 */
public class PrivacyInfo {
    public String mobile;
    public boolean is_mobile_activate;
    public boolean has_password;
    public String security_question;
}
