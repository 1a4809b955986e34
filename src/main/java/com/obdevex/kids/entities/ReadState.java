package com.obdevex.kids.entities;

/**
 * A stored row that a screen marks read once it has handed it out (its isRead column).
 */
public interface ReadState {
    boolean getIsRead();

    void setIsRead(boolean isRead);
}
