package com.tencent.android.tpush;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for XG push's local notification: its fields by name, shown at date (yyyyMMdd), hour and min. */
public class XGLocalMessage {
    final Map<String, Object> fields = new LinkedHashMap<String, Object>();

    String get(String name) {
        Object value = fields.get(name);
        return value == null ? "" : String.valueOf(value);
    }

    public void setType(int type) { fields.put("type", type); }
    public void setTitle(String title) { fields.put("title", title); }
    public void setContent(String content) { fields.put("content", content); }
    public void setDate(String date) { fields.put("date", date); }
    public void setHour(String hour) { fields.put("hour", hour); }
    public void setMin(String min) { fields.put("min", min); }
    public void setRing(int ring) { fields.put("ring", ring); }
    public void setRing_raw(String ringRaw) { fields.put("ring_raw", ringRaw); }
    public void setLights(int lights) { fields.put("lights", lights); }
    public void setVibrate(int vibrate) { fields.put("vibrate", vibrate); }
    public void setIcon_res(String iconRes) { fields.put("icon_res", iconRes); }
    public void setPackageDownloadUrl(String url) { fields.put("package_download_url", url); }
    public void setBuilderId(long builderId) { fields.put("builder_id", builderId); }
    public void setStyle_id(int styleId) { fields.put("style_id", styleId); }
    public void setAction_type(int actionType) { fields.put("action_type", actionType); }
    public void setActivity(String activity) { fields.put("activity", activity); }
    public void setUrl(String url) { fields.put("url", url); }
    public void setIntent(String intent) { fields.put("intent", intent); }
    public void setPackageName(String packageName) { fields.put("package_name", packageName); }

    @Override
    public String toString() {
        return "XGLocalMessage" + fields;
    }
}
