package com.dornero.android.res;

import com.dornero.android.payment.ResourceIds;

/** The uidispose panels' and PrivateRightDialog's names for the resource-id lookup that ResourceIds does. */
public final class ResourceHelper {
    public static int getIdentifier(String packageName, String type, String name) {
        return ResourceIds.getResourceId(packageName, type, name);
    }

    public static int getResourceId(String packageName, String type, String name) {
        return ResourceIds.getResourceId(packageName, type, name);
    }
}
