// Stand-in for the EasyAbout library's fragment: a scrolling list of the cards that the subclass adds
// in configureFragment, built from plain views; for runs and tests.
package com.marcoscg.easyabout;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import com.marcoscg.easyabout.items.AboutCard;

public abstract class EasyAboutFragment extends Fragment {
    private LinearLayout cards;

    protected abstract void configureFragment(Context context, View root, Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        ScrollView root = new ScrollView(context);
        root.setFillViewport(true);
        cards = new LinearLayout(context);
        cards.setOrientation(LinearLayout.VERTICAL);
        root.addView(cards, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        configureFragment(context, root, savedInstanceState);
        return root;
    }

    /** Appends a card below those already added. */
    public void addCard(AboutCard card) {
        if (cards == null) throw new IllegalStateException("addCard must be called from configureFragment");
        cards.addView(card.createView(cards.getContext()),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
