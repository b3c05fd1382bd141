/*
 * Single-method callback taking an arbitrary object, kept by PopupView in a protected field.
 */
package com.gardeno.ui;

public interface OnCancelListener {
    public void onCancel(Object Obj);
}
