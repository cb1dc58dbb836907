package com.twm.pt.gamecashflow.model;

/** Stand-in for Taiwan Mobile game cash's payment results. */
public enum Result {
    PAY_SUCCESS, CANCEL, NOTIFY_TRANS_NO, UNKNOWN, LOGOUT_SUCCESS
}
