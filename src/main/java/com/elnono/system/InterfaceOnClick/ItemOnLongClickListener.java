/*
 * Long-click callback taking the view and its position, returning a boolean.
 */
package com.elnono.system.InterfaceOnClick;

import android.view.View;

public interface ItemOnLongClickListener {
    boolean OnLongClick(View v, int position);
}
