package com.dornero.android.user.impl.login;

import android.view.View;

import com.dornero.android.user.impl.AccountLoginHelper;
import com.dornero.android.user.impl.LoginPage;
import com.dornero.android.user.impl.UserPlugin;

/**
 * The login dialog's buttons that go by id: 530 forgot password, 6 the registration code for the
 * phone typed in field 7, 8 that code again, 10 the registration with the code (field 12) and the
 * password (field 11). The phone is kept between the two registration pages.
 */
public class LoginActionListener implements View.OnClickListener {
    private final AccountLoginHelper helper;
    private String phone;

    public LoginActionListener(AccountLoginHelper helper) {
        this.helper = helper;
    }

    /** The login page is shown: a registration begun before is dropped. */
    public void onPageReady() {
        phone = null;
    }

    @Override
    public void onClick(final View view) {
        final LoginPage page = helper.getDialog();
        UserPlugin plugin = UserPlugin.getInstance();
        switch (view.getId()) {
        case 530:
            page.switchFindPwdPage();
            break;
        case 6:
            final String number = AccountLoginHelper.text(page, 7).trim();
            if (number.length() == 0) {
                plugin.makeToast(plugin.getString("dgc_phone_num_is_empty"));
            } else {
                helper.getCode(number, new Runnable() {
                    @Override
                    public void run() {
                        phone = number;
                        page.switchRegPageByPhone();
                    }
                });
            }
            break;
        case 8:
            helper.getCode(phone, new Runnable() {
                @Override
                public void run() {
                    // The code can be asked for again after two minutes.
                    view.setEnabled(false);
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.setEnabled(true);
                        }
                    }, 120000);
                }
            });
            break;
        case 10:
            String code = AccountLoginHelper.text(page, 12).trim();
            String password = AccountLoginHelper.text(page, 11).trim();
            String error = code.length() == 0 ? "dgc_input_access_code" : AccountLoginHelper.checkPassword(password);
            if (error != null) {
                plugin.makeToast(plugin.getString(error));
            } else {
                helper.registerByPhone(phone, code, password);
            }
            break;
        default:
            break;
        }
    }
}
