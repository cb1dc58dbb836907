/*
 * Looks up resource ids by name at run time through the application context held in the shared
 * cache, with one thin wrapper per resource type such as layout, id, string or drawable.
 */
package com.dornero.android.payment;

import com.s1.lib.internal.SkynetCache;

public final class ResourceIds {

	public static int getId(String packageName,String idString){
		return getResourceId(packageName,"id",idString);
	}
	public static int getStyle(String packageName,String idString){
		return getResourceId(packageName,"style",idString);
	}
	public static int getString(String packageName,String idString){
		return getResourceId(packageName,"string",idString);
	}
	private static int getArray(String packageName,String idString){
		return getResourceId(packageName,"array",idString);
	}
	public static int getDrawable(String packageName,String idString){
		return getResourceId(packageName,"drawable",idString);
	}
	public static int getLayout(String packageName,String idString){
		return getResourceId(packageName,"layout",idString);
	}
	public static int getResourceId(String packageName,String type,String idString)
    {
        // 0 is returned both when getIdentifier finds no resource of that name and type and when
        // the lookup throws, and 0 is never a valid resource id, so callers get no other signal of
        // failure.
        int id = 0;
        try {
        	 id = SkynetCache.get().getApplicationContext().getResources().getIdentifier(idString, type, packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }
}
