package com.adjust.sdk;

/* Stand-in for the Adjust SDK log levels (not served here). */
public enum LogLevel { VERBOSE }
