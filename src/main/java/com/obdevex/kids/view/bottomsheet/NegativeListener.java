/*
 * Callback with no arguments for a negative choice, adapted to clicks by NegativeListenerWrapper.
 */
package com.obdevex.kids.view.bottomsheet;

public interface NegativeListener {
    void onNegative();
}
