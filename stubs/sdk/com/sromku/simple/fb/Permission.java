/*
 * Stand-in for Simple Facebook, a sign-in service that no registry serves. Written from the app's
 * calls only: Permission.Type is only the parameter type of OnLoginListener.onNotAcceptingPermissions,
 * which the local login never calls, so it has no values.
 */
package com.sromku.simple.fb;

public class Permission {

    public enum Type {
    }
}
