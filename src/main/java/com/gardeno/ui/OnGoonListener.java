/*
 * Single-method callback taking an arbitrary object, kept by PopupView in a protected field.
 */
package com.gardeno.ui;

public interface OnGoonListener {
    void onGoon(Object Obj);
}
