/*
 * Holds three users and their average distance for one grouped entry.
 */
package com.quanomex.Quanomex.bean;

public class UserBeanGrid {
	public UserBean user1;
	public UserBean user2;
	public UserBean user3;
	public int avgDistance;
}
