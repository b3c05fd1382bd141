/*
 * Callback invoked on dismissal, given a single untyped object.
 */
package com.quanomex.Quanomex.pickerview.listener;

public interface OnDismissListener {
    void onDismiss(Object o);
}
