/*
 * Response data for a player profile: identity, contact details, progression counters, social
 * counts and status flags. LoginSuccessCallback reads id and nickname from it through the cached
 * Account. Unlike the boolean flags, is_new_player is a string. LoginViewResultHandler reads it
 * from raw account JSON and treats it as new only when Boolean.valueOf gives true.
 */
package com.dornero.android.joint.bean;

import com.s1.lib.internal.ResponseData;

public final class Player extends ResponseData {

    /**
     * 玩家id
     */
    public String id;

    /**
     * 昵称
     */
    public String nickname;

    /**
     * 玩家邮箱
     */
    public String email;

    /**
     * 性别
     */
    public int gender;

    /**
     * 当前级别
     */
    public int level;

    /**
     * 总积分
     */
    public int points;

    public int coins;

    /**
     * 玩过的游戏数
     */
    public int total_games;

    /**
     * 已获成就总数
     */
    public int total_achivements;

    /**
     * 粉丝数目
     */
    public int total_followers;

    /**
     * 好友数目
     */
    public int total_friends;

    /**
     * 头像URL
     */
    public String avatar_url;

    /**
     *
     * 最后玩过的游戯ID
     *
     *
     */
    public String last_game;

    /*
     *
     * 用户是否有密码
     *
     */
    public boolean has_password;

    /**
     * 查询时自己的好友，此值为真
     */
    public boolean is_friend;

    /**
     * 是否是新用户
     */
    public boolean is_new_comer;

    public String message;

    /**
     * 玩家是否为新玩家
     */
    public String is_new_player;

    /**
     * 创建时间戳
     */
    public long created;
}
