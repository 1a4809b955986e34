/*
 * Shape codes and the contract for a fence shape selector.
 */
package com.obdevex.kids.view.fencing;

import io.reactivex.Observable;

public interface IFencingTypeView {
    int TYPE_CIECLE = 1;
    int TYPE_RECT = 2;
    Observable<Integer> getType();
    void setType(int type);
}
