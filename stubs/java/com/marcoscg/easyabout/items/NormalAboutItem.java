// Stand-in for the EasyAbout library's plain item (icon, title, subtitle, tap action); for runs and tests.
package com.marcoscg.easyabout.items;

import android.content.Context;

public class NormalAboutItem extends AboutItem {
    private NormalAboutItem(Builder builder) {
        super(builder);
    }

    @Override
    protected int iconSizeDp() {
        return 24;
    }

    public static class Builder extends AboutItem.Builder<Builder> {
        public Builder(Context context) {
            super(context);
        }

        @Override
        public NormalAboutItem build() {
            return new NormalAboutItem(this);
        }
    }
}
