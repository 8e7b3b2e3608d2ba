/* Stand-in for the LeanCloud IM SDK: callback of AVIMClient.createConversation. */
package com.avos.avoscloud.im.v2.callback;

public abstract class AVIMConversationCreatedCallback {
  public abstract void done(com.avos.avoscloud.im.v2.AVIMConversation conversation, com.avos.avoscloud.im.v2.AVIMException e);
}
