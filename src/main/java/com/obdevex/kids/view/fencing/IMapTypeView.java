/*
 * Map display mode codes and the selector contract that uses them.
 */
package com.obdevex.kids.view.fencing;

import io.reactivex.Observable;

public interface IMapTypeView {

	int MAP_UISETTINGS_2D = 0;
	int MAP_UISETTINGS_3D = 1;
	int MAP_UISETTINGS_SATELLITE = 2;

	void setType(int type);
	Observable<Integer> getType();
}
