package com.dornero.android.user.bean;

/**
 * An own account used on this device: its name, its password (encrypted), the platform token and
 * the game's openid of its last login, and whether it logs in by itself (autoLogin).
 */
public class LedouAccounts {
    public String username;
    public String password;
    public String token;
    public String openid;
    public boolean autoLogin;
}
