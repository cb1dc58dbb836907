/*
 * Brightness modes whose ordinals, MANUAL 0 and AUTO 1, are the integer screen-mode codes;
 * reordering them changes those codes.
 */
package tw.com.minovia.yld;

enum ScreenMode {
	MANUAL,
	AUTO
}
