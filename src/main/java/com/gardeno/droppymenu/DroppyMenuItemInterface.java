package com.gardeno.droppymenu;

import android.content.Context;
import android.view.View;

/**
 * Generic interface to encapsulate a new Droppy item.
 */
public interface DroppyMenuItemInterface
{
    /**
     * The click callback documents primaryId as the ID of the DroppyItem clicked.
     */
    public int getId();


    /**
     * The return type allows chaining with setClickable.
     */
    public DroppyMenuItemInterface setId(int id);

    /**
     * Method to render the view component of the Droppy item.
     * @param context Reference to the application context.
     * @return The View for the item.
     */
    public View render(Context context);


    /**
     *
     * @return Get the item type of this droppy menu item.
     */
    public int getType();

    /**
     *
     * @param clickable Sets whether this view should be clickable or not.
     */
    public DroppyMenuItemInterface setClickable(boolean clickable);

    /**
     *
     * @return The view that this item holds.
     */
    public View getView();

    public boolean isClickable();
}
