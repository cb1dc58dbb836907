package tw.com.minovia.yld.wxapi;

import com.talvetro.wechat.WXEntryActivityAbstract;

/** The activity WeChat answers a login with; it must be named <package>.wxapi.WXEntryActivity. */
public class WXEntryActivity extends WXEntryActivityAbstract {
}
