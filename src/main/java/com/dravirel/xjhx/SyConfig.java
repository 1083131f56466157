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
		{"0.99", "xjhx_tier_0.99"},
		{"1.99", "xjhx_tier_1.99"},
		{"4.99", "xjhx_tier_4.99"},
		{"9.99", "xjhx_tier_9.99"},
		{"19.99", "xjhx_tier_19.99"},
		{"49.99", "xjhx_tier_49.99"},
		{"99.99", "xjhx_tier_99.99"}
	};
}
