/*
 * Single-method callback taking an arbitrary object, kept by PopupView in a protected field.
 */
package com.gardeno.ui;

public interface OnSaveListener {
	public void onSave(Object Obj);
}
