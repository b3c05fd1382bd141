package com.gardeno.droppymenu;

import android.view.View;

/**
 * Callback interface for when DroppyItems are clicked.
 */
public interface DroppyClickCallbackInterface
{
	/**
	 * Do something on the event of the DroppyItem being clicked.
	 * @param v View that was clicked.
	 * @param primaryId The ID of the DroppyItem clicked.
	 */
	public void call(View v, int primaryId);
}
