/*
 * Sign-in response carrying a feeling text.
 */
package com.quanomex.Quanomex.bean;

public class RespSigin {
	
	public String dnFeeling;

}
