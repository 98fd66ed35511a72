/*
 * Shows a list of remembered user names, each row with a delete icon. Tapping the icon removes the
 * name from the adapter's list and from LoginUserManager's history, tells the UserHistoryListener
 * once the list is empty, and then refreshes the rows. The list kept here is the same object
 * passed to ArrayAdapter, so getItem and getCount read the same entries.
 */
package com.fenbenix.sdk.account.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fenbenix.sdk.account.R;
import com.fenbenix.sdk.account.data.user.LoginUserManager;
import com.fenbenix.sdk.account.listener.UserHistoryListener;

import java.util.List;

public class AccountHistoryAdapter extends ArrayAdapter<String> {

    private int layoutId;
    /**
     * Raw type, but it holds the List<String> given to the superclass, and removals here are what
     * the rows show after notifyDataSetChanged.
     */
    private List list;
    private Context activity;
    private UserHistoryListener listener;
    public AccountHistoryAdapter(Context activity, int layoutId, List<String> list, UserHistoryListener listener) {
        super(activity, layoutId, list);
        this.layoutId = layoutId;
        this.activity = activity;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public @NonNull View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            convertView = inflater.inflate(layoutId, parent, false);
        }

        TextView nameTextView = convertView.findViewById(R.id.tv_name);
        final String userName = getItem(position);
        nameTextView.setText(userName);

        ImageView deleteButton = convertView.findViewById(R.id.aas_history_delete);
        // The listener is set again on every bind so that a recycled row never keeps the name it
        // showed before.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // List.remove(Object) drops only the first equal entry, so if a name appears
                // twice, one of those rows stays.
                list.remove(userName);
                LoginUserManager.deleteUserFromHistory(userName);
                if (list.isEmpty() && listener != null) {
                    listener.onHistoryCleared();
                }
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
