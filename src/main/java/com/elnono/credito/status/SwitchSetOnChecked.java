/*
 * Callback the adapter uses to report a user's switch toggle with its row position.
 */
package com.elnono.credito.status;

import android.view.View;

interface SwitchSetOnChecked {

    void OnClick(View view, int position, boolean isChecked);
}
