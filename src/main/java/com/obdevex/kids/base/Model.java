package com.obdevex.kids.base;

/**
 * The data half of a screen.
 */
public interface Model {
}
