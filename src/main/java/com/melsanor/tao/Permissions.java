/*
 * Holds the custom permission that guards MainActivity's download-progress broadcast receiver.
 */
package com.melsanor.tao;

public final class Permissions {

  public static final class PushPermission {

    public static final String MESSAGE_PERMISSION = "com.melsanor.tao.permission.JPUSH_MESSAGE";

  }

}
