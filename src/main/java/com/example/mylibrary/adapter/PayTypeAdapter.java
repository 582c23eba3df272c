package com.example.mylibrary.adapter;

import android.app.Activity;
import android.view.View;

import com.nex3z.flowlayout.FlowLayout;

import java.util.List;

/**
 * Puts the views into the FlowLayout in order; a tap on one selects it and tells the listener.
 */
public class PayTypeAdapter {
    private List<View> mViews;
    private ItemClickListener mClickListener;

    public PayTypeAdapter(Activity activity, FlowLayout flowLayout, List<View> views) {
        mViews = views;
        flowLayout.removeAllViews();
        for (int i = 0; i < views.size(); i++) {
            final int position = i;
            View view = views.get(i);
            flowLayout.addView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectPayType(v, position);
                }
            });
        }
    }

    public void setClickListener(ItemClickListener clickListener) {
        mClickListener = clickListener;
    }

    /**
     * Shows the view as selected and the others not, then calls the listener.
     */
    public void selectPayType(View view, int position) {
        for (View item : mViews) {
            item.setSelected(item == view);
        }
        if (mClickListener != null) {
            mClickListener.onClick(view, position);
        }
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }
}
