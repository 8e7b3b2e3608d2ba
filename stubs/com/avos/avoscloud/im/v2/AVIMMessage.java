/* Stand-in for the LeanCloud IM SDK: a chat message (text content, sender, time). */
package com.avos.avoscloud.im.v2;

public class AVIMMessage {
  private String content, from;
  String conversationId;
  long timestamp;

  public void setContent(String content) { this.content = content; }
  public String getContent() { return content; }
  public void setFrom(String from) { this.from = from; }
  public String getFrom() { return from; }
  public String getConversationId() { return conversationId; }
  public long getTimestamp() { return timestamp; }
}
