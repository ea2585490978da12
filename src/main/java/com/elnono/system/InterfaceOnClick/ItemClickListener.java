/*
 * Callback interface receiving a clicked view and its position.
 */
package com.elnono.system.InterfaceOnClick;

import android.view.View;

public interface ItemClickListener {
    void OnClick(View v, int position);
}
