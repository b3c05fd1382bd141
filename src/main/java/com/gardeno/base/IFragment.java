/*
 * Calls a host can make on a fragment: scroll to top, back press, refresh.
 */
package com.gardeno.base;

public interface IFragment {

    void scrollToTop();

    boolean onBackPressed();

    void refresh();
}
