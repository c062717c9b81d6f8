/*
 * Public static strings that stay empty until the app's start fills them. For example, the tests
 * expect _deviceId to be 14 characters, and _obbPath to stay empty until an OBB file is found.
 */
package com.melrolio.framework.util;

/**
 * App and device data that AppActivity fills at start, for the game's native half to read.
 */
public class MelrolioUtil {
	public static String _packageName = "";
	public static String _appVersion = "";
	public static String _buildVerison = "";
	public static String _appPath = "";
	public static String _dataPath = "";
	public static String _writablePath = "";
	public static String _languange = "";
	public static String _region = "";
	public static String _deviceName = "";
	public static String _osVersion = "";
	public static String _deviceId = "";
	public static String _obbPath = "";
}
