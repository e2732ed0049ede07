/*
 * Stand-in for Simple Facebook, a sign-in service that no registry serves. Written from the app's
 * calls only: receives the outcome of a logout.
 */
package com.sromku.simple.fb.listeners;

public interface OnLogoutListener {

    void onLogout();

    void onThinking();

    void onException(Throwable throwable);

    void onFail(String reason);
}
