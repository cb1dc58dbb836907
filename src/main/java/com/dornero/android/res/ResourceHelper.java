package com.dornero.android.res;

import com.dornero.android.payment.ResourceIds;

/** The uidispose panels' name for the resource-id lookup that ResourceIds does. */
public final class ResourceHelper {
	public static int getIdentifier(String packageName, String type, String name) {
		return ResourceIds.getResourceId(packageName, type, name);
	}
}
