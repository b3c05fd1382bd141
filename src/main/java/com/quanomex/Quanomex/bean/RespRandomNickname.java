/*
 * Response listing candidate random nicknames.
 */
package com.quanomex.Quanomex.bean;

import java.util.List;

public class RespRandomNickname {
	
	public List<String> nameList;
}
