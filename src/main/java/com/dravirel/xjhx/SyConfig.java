package com.dravirel.xjhx;

/**
 * The game's own settings read by SDKDelegate.
 */
public class SyConfig {

	/**
	 * Passed as cText to the web payment screen (OtherPayRequest).
	 */
	public static String channel = "googleplay";

	/**
	 * Rows are {price, sku}. SDKDelegate.getAppstoreId matches the price column with an exact
	 * string compare against the amount it builds from a double, so prices are written the way
	 * Java prints a double ("4.99", "19.99").
	 */
	public static String[][] appstore_ids = {
		{"0.99", "xjhx_tier_099"},
		{"1.99", "xjhx_tier_199"},
		{"4.99", "xjhx_tier_499"},
		{"9.99", "xjhx_tier_999"},
		{"19.99", "xjhx_tier_1999"},
		{"49.99", "xjhx_tier_4999"},
		{"99.99", "xjhx_tier_9999"}
	};
}
