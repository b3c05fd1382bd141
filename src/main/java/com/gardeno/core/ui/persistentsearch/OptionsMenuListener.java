/*
 * Single-method callback that hands a selected Android options-menu item to a listener.
 */
package com.gardeno.core.ui.persistentsearch;

import android.view.MenuItem;

public interface OptionsMenuListener {
    public void onOptionsItemSelected(MenuItem item);
}
