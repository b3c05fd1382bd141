/*
 * Supplies a wheel's items: the count, the item at a position, and the position of an item.
 */
package com.quanomex.Quanomex.pickerview.adapter;

public interface WheelAdapter<T> {

    int getItemsCount();

    T getItem(int index);

    int indexOf(T o);
}
