package com.telririx.lib.listener;

import android.view.View;

/**
 * Click and long click on a RecyclerView item, identified by its position.
 */
public interface OnRecyclerViewItemClickListener {
    /**
     * Implementers must supply both; a long click that should do nothing needs an empty body.
     */
    void OnItemClick(View view, int position);

    void OnItemLongClick(View view, int position);
}
