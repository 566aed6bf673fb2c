/*
 * Carries one push message between storage and the pages as plain strings, each field with a
 * getter and a setter except picpath, which can be set but not read back through this class.
 */
package com.vellatro.tools.push.utils;

/**
 * A push message as stored in icast_push_manager_msg; picpath is the folder its picture is saved
 * to (not stored).
 */
public class PushMessageBean {
	/**
	 * Every field, the times, deadline and isRead flag included, is a String, so any comparison or
	 * arithmetic on them needs parsing by the caller.
	 */
	private String msgId, userId, createTime, fromUi, deadline, mime, data, msgType, msgInfo, isRead, picpath;

	public String getMsgId() { return msgId; }
	public void setMsgId(String msgId) { this.msgId = msgId; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getCreateTime() { return createTime; }
	public void setCreateTime(String createTime) { this.createTime = createTime; }
	public String getFromUi() { return fromUi; }
	public void setFromUi(String fromUi) { this.fromUi = fromUi; }
	public String getDeadline() { return deadline; }
	public void setDeadline(String deadline) { this.deadline = deadline; }
	public String getMime() { return mime; }
	public void setMime(String mime) { this.mime = mime; }
	public String getData() { return data; }
	public void setData(String data) { this.data = data; }
	public String getMsgType() { return msgType; }
	public void setMsgType(String msgType) { this.msgType = msgType; }
	public String getMsgInfo() { return msgInfo; }
	public void setMsgInfo(String msgInfo) { this.msgInfo = msgInfo; }
	public String getIsRead() { return isRead; }
	public void setIsRead(String isRead) { this.isRead = isRead; }
	public void setPicpath(String picpath) { this.picpath = picpath; }
}
