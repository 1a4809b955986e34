package com.obdevex.kids.base;

/**
 * Base of the screens' models.
 */
public abstract class SimpleModel implements Model {
}
