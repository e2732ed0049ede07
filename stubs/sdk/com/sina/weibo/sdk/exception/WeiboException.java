/*
 * Stand-in for the Weibo SDK, a sign-in service that no registry serves. Written from the app's
 * calls only: the error a request reports. The local stand-in never fails, so nothing throws it.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
