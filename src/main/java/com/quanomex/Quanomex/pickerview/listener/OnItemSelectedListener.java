/*
 * Callback that receives the index of the item that became selected.
 */
package com.quanomex.Quanomex.pickerview.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
