/*
 * Callback through which a caller fills the given SwipeMenu.
 */
package com.peldeno.neolife.views.swipemenulistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
	
}
