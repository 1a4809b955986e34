/*
 * Callback with no arguments for a positive choice, adapted to clicks by PositiveListenerWrapper.
 */
package com.obdevex.kids.view.bottomsheet;

public interface PositiveListener {
    void onPositive();
}
