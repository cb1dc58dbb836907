/*
 * Holds the fields with no checks of its own; toString prints only fireTime, type, title, content
 * and the two action fields.
 */
package com.tencent.imsdk.android.api.push;

/** Stand-in for Tencent IMSDK's local notification: what the game fills in, fireTime in epoch milliseconds. */
public class IMSDKLocalMessage {
    public long fireTime;
    public int type;
    public String title;
    public String content;
    public boolean isRinging;
    public String ringRaw;
    public int light;
    public boolean isVibrate;
    public String iconRes;
    public String apkDownloadUrl;
    public long builderId;
    public int styleId;
    public int actionType;
    public String actionContent;

    @Override
    public String toString() {
        return "IMSDKLocalMessage{fireTime=" + fireTime + ", type=" + type + ", title=" + title + ", content=" + content
                + ", actionType=" + actionType + ", actionContent=" + actionContent + "}";
    }
}
