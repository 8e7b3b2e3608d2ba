/* Stand-in for the LeanCloud IM SDK: receives messages for an opened client. */
package com.avos.avoscloud.im.v2;

public abstract class AVIMMessageHandler {
  public abstract void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client);
}
