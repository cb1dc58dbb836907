/*
 * toString gives usersid,openId,gameId, the form DsStateV2API records.
 */
package com.dsstate.v2.vo;

/** Stand-in for the dsstate statistics SDK's player record. */
public class RequestVo {
    public String usersid;
    public String openId;
    public String gameId;

    public void setvUsersid(String usersid) {
        this.usersid = usersid;
    }

    public void setvOpenId(String openId) {
        this.openId = openId;
    }

    public void setvGameId(String gameId) {
        this.gameId = gameId;
    }

    @Override
    public String toString() {
        return usersid + "," + openId + "," + gameId;
    }
}
