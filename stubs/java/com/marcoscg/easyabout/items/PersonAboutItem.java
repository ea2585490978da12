// Stand-in for the EasyAbout library's person item (a larger picture beside name and details); for runs and tests.
package com.marcoscg.easyabout.items;

import android.content.Context;

public class PersonAboutItem extends AboutItem {
    private PersonAboutItem(Builder builder) {
        super(builder);
    }

    @Override
    protected int iconSizeDp() {
        return 40;
    }

    public static class Builder extends AboutItem.Builder<Builder> {
        public Builder(Context context) {
            super(context);
        }

        @Override
        public PersonAboutItem build() {
            return new PersonAboutItem(this);
        }
    }
}
