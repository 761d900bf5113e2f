/*
 * Receives a row's button press from the list adapters, with the row position and true for a
 * favorite row or false for a history row.
 */
package com.fennenia.live.navigation;

public interface HistoryDeleteAdapterCalllback {
	public void deletePressed(int index,boolean is_favorite);

}
