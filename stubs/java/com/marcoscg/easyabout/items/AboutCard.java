// Stand-in for the EasyAbout library's card: an optional title over a list of item rows; for runs and tests.
package com.marcoscg.easyabout.items;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AboutCard {
    private final CharSequence title;
    private final List<AboutItem> items;

    private AboutCard(Builder builder) {
        this.title = builder.title;
        this.items = Collections.unmodifiableList(new ArrayList<>(builder.items));
    }

    public View createView(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(0, (int) (8 * density), 0, (int) (8 * density));
        if (title != null) {
            TextView t = new TextView(context);
            t.setText(title);
            t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            t.setTypeface(Typeface.DEFAULT_BOLD);
            int pad = (int) (16 * density);
            t.setPadding(pad, pad / 2, pad, pad / 2);
            card.addView(t);
        }
        for (AboutItem item : items) card.addView(item.createView(context));
        return card;
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private final List<AboutItem> items = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder addItem(AboutItem item) {
            items.add(item);
            return this;
        }

        public Builder addItem(AboutItem.Builder<?> item) {
            items.add(item.build());
            return this;
        }

        public AboutCard build() {
            return new AboutCard(this);
        }
    }
}
