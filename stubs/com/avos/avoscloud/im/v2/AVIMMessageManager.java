/* Stand-in for the LeanCloud IM SDK: hands incoming messages to the registered handlers on the main looper. */
package com.avos.avoscloud.im.v2;

import java.util.ArrayList;
import java.util.List;

public class AVIMMessageManager {
  static final List<AVIMMessageHandler> HANDLERS = new ArrayList<>();

  /**
   * All handlers stay registered; in LeanCloud a later call replaces the default.
   */
  public static synchronized void registerDefaultMessageHandler(AVIMMessageHandler h) { HANDLERS.add(h); }
  public static synchronized void unregisterMessageHandler(AVIMMessageHandler h) { HANDLERS.remove(h); }

  static synchronized void dispatch(final AVIMMessage m, final AVIMConversation c, final AVIMClient client) {
    for (final AVIMMessageHandler h : HANDLERS) {
      AVIMClient.post(new Runnable() { public void run() { h.onMessage(m, c, client); } });
    }
  }
}
