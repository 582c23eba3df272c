/*
 * Adapts a LinkedList of saved User accounts to a list widget. Row layout and view ids are looked
 * up by name through ResourceUtils at runtime, in the host's package. The adapter keeps the
 * caller's list itself, not a copy, so a delete listener that removes from that same list sees its
 * change drawn when notifyDataSetChanged runs.
 */
package com.example.mylibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.mylibrary.bean.User;
import com.example.mylibrary.utils.ResourceUtils;

import java.util.LinkedList;

/**
 * Saved accounts: each row shows the account name and a delete icon. The delete listener gets the
 * row's position, and the list is redrawn after it has run.
 */
public class SpinnerListAdapter extends BaseAdapter {
    private Context mContext;
    private LinkedList<User> mList;
    private MyItemClickListener mDeleteListener;

    public SpinnerListAdapter(Context context, LinkedList<User> list) {
        mContext = context;
        mList = list;
    }

    public void setDeleteListener(MyItemClickListener deleteListener) {
        mDeleteListener = deleteListener;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift whenever an earlier account is removed.
        return position;
    }

    /**
     * Reuses convertView when the list supplies one and inflates spinner_account_item otherwise.
     * Either way the name and the delete listener are set again, so a recycled row never keeps the
     * previous position's data.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(ResourceUtils.getIdByLayout(mContext, "spinner_account_item"), parent, false);
        }
        TextView tvAccount = view.findViewById(ResourceUtils.getIdById(mContext, "tv_account"));
        tvAccount.setText(mList.get(position).getUName());
        // The new click listener captures this call's position, which is why it is replaced on
        // every bind; a listener left from an earlier bind would report the wrong row.
        view.findViewById(ResourceUtils.getIdById(mContext, "iv_delete")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDeleteListener != null) {
                    mDeleteListener.onClick(v, position);
                }
                // The redraw runs even when no listener is set, and always after the listener has
                // had its turn to change mList.
                notifyDataSetChanged();
            }
        });
        return view;
    }

    public interface MyItemClickListener {
        void onClick(View view, int position);
    }
}
