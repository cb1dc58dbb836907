package com.dornero.android.resource;

import com.dornero.android.payment.ResourceIds;

/** The dialogs' name for the resource-id lookup that ResourceIds does. */
public final class ResourceUtil {
    public static int getResId(String packageName, String type, String name) {
        return ResourceIds.getResourceId(packageName, type, name);
    }
}
