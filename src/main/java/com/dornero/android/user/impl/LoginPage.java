package com.dornero.android.user.impl;

import android.view.View;

/** The login dialog as the login's logic drives it. */
public interface LoginPage {
    /** The page's content, where the fields are found by id. */
    View getContentView();

    /** 1 the login page, 2 the registration by account. */
    void switchPage(int pageType);

    void switchRegPageByPhone();

    void switchFindPwdPage();

    void dismiss();
}
