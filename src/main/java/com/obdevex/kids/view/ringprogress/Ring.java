package com.obdevex.kids.view.ringprogress;

/**
 * One ring of a ring progress view; OnSelectRing hands the selected ring to its listener. Nothing
 * in the app reads a ring's values, so it holds none.
 */
public class Ring {
}
