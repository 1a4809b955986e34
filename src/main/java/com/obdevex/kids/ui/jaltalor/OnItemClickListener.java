/*
 * Callback receiving the clicked item, such as a tapped NewsItem row.
 */
package com.obdevex.kids.ui.jaltalor;

interface OnItemClickListener<T> {
    void onItemClick(T t);
}
