/*
 * Holds one sender's profile as plain strings, each with a getter and a setter; nothing is checked
 * or derived, so values are stored exactly as callers set them.
 */
package com.vellatro.tools.push.utils;

/**
 * The sender of push messages (a WeChat user) as stored in icast_push_manager_user: headimgurl is
 * the avatar's local file once downloaded, headimgurlnet its address.
 */
public class PushUserBean {
	private String userId, nickname, sex, country, province, city, headimgurl, headimgurlnet;

	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getNickname() { return nickname; }
	public void setNickname(String nickname) { this.nickname = nickname; }
	public String getSex() { return sex; }
	public void setSex(String sex) { this.sex = sex; }
	public String getCountry() { return country; }
	public void setCountry(String country) { this.country = country; }
	public String getProvince() { return province; }
	public void setProvince(String province) { this.province = province; }
	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }
	/**
	 * headimgurl and headimgurlnet are independent fields: setting one never updates the other, so
	 * a caller that downloads the avatar must set the local path itself.
	 */
	public String getHeadimgurl() { return headimgurl; }
	public void setHeadimgurl(String headimgurl) { this.headimgurl = headimgurl; }
	public String getHeadimgurlnet() { return headimgurlnet; }
	public void setHeadimgurlnet(String headimgurlnet) { this.headimgurlnet = headimgurlnet; }
}
