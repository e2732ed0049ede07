/*
 * Stand-in for Simple Facebook, a sign-in service that no registry serves. Written from the app's
 * calls only: receives the outcome of a login.
 */
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.Permission;

public interface OnLoginListener {

    void onLogin();

    void onNotAcceptingPermissions(Permission.Type type);

    void onThinking();

    void onException(Throwable throwable);

    void onFail(String reason);
}
