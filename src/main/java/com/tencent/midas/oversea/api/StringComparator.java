/*
 * Orders strings lexicographically via String.compareTo; a non-String argument throws
 * ClassCastException and a null left argument throws NullPointerException.
 */
package com.tencent.midas.oversea.api;

import java.util.Comparator;

class StringComparator implements Comparator {
	final APMidasPayAPI api;
	StringComparator(APMidasPayAPI api)
	{
		this.api = api;
	}
	@Override
	public int compare(Object left, Object right) {
		return compareStrings((String)left, (String)right);
	}
	public int compareStrings(String leftStr, String rightStr) {
		return leftStr.compareTo(rightStr);
	}
}
