/*
 * Number codes of the markets a build can target; name() gives each its display name, and an empty
 * string for any other code.
 */
package com.melrolio.framework.market;

public class MarketType {
	public static final int XIAOMI = 1042;
	public static final int VIVO = 1043;
	public static final int OPPO = 1044;
	public static final int SAMSUNG = 1045;

	public static String name(int market) {
		switch (market) {
		case XIAOMI:
			return "Xiaomi";
		case VIVO:
			return "Vivo";
		case OPPO:
			return "Oppo";
		case SAMSUNG:
			return "Samsung";
		default:
			return "";
		}
	}
}
