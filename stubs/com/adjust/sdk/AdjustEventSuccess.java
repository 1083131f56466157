package com.adjust.sdk;

/* Stand-in for the Adjust SDK callback data (not served here). */
public class AdjustEventSuccess {
}
