/*
 * Stand-in for the LINE SDK's LineApiResponseCode: how a LINE call or login ended.
 */
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    SUCCESS,
    CANCEL,
    SERVER_ERROR,
    INTERNAL_ERROR
}
