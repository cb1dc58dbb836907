/*
 * Callback interface that receives the results of a permission request, packed into a Bundle.
 */
package com.talvetro.plugin.Permissions;

import android.os.Bundle;

public interface onPermissionsResultLister {

	void onPermissionsResult(Bundle args);
}
