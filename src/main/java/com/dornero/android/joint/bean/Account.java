/*
 * Response data bundling an account's player, game and security records.
 */
package com.dornero.android.joint.bean;

import com.s1.lib.internal.ResponseData;

public class Account extends ResponseData {
    public Player player;

    public Game game;

    public Security security;

    public String paymentGroup;
}
