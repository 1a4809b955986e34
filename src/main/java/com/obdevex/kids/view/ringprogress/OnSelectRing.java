package com.obdevex.kids.view.ringprogress;

/**
 * Callback fired when a Ring becomes selected; Selected receives that ring.
 */
public interface OnSelectRing {
    /**
     * Ring被选中的声明
     *
     * @param selectRing 被选中的ring
     */
    public void Selected(Ring selectRing);
}
