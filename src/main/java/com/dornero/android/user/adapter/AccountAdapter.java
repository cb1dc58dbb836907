/*
 * Supplies a list with one row per saved own account, and each row is built in code with a name
 * label and a delete icon. A tap on delete removes that account from the list the caller passed in
 * and from AccountManager's storage. The rows are then refreshed, and the listener is told last.
 */
package com.dornero.android.user.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornero.android.user.bean.LedouAccounts;
import com.dornero.android.user.util.AccountManager;
import com.s1.lib.internal.ResourceManager;

import java.util.List;

/** The saved accounts of the login's drop list: each row shows the name and a delete button. */
public class AccountAdapter extends BaseAdapter {
    /** Told after a row's account was deleted from the list and from the device. */
    public interface OnDeleteAccountListener {
        void onDeleteAccount();
    }

    private final Context context;
    /**
     * This is the caller's own list, not a copy, so deletes change it in place and the caller sees
     * them.
     */
    private final List<LedouAccounts> accounts;
    private final ResourceManager resources;
    private final OnDeleteAccountListener listener;

    public AccountAdapter(Context context, List<LedouAccounts> accounts, ResourceManager resources,
            OnDeleteAccountListener listener) {
        this.context = context;
        this.accounts = accounts;
        this.resources = resources;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift after a row is deleted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused, so every call builds a new row.
        final LedouAccounts account = accounts.get(position);
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        // The padding is given in dp and scaled by density, for example 10dp at density 2.0 gives
        // 20px.
        row.setPadding(Math.round(10 * density), Math.round(8 * density), Math.round(10 * density), Math.round(8 * density));
        TextView name = new TextView(context);
        name.setText(account.username);
        name.setTextColor(Color.parseColor("#333333"));
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // A width of 0 with weight 1 lets the name fill all the width the delete icon leaves.
        row.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        ImageView delete = new ImageView(context);
        delete.setImageDrawable(resources.getDrawable("dgc_edit_clear.png"));
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account is removed by object rather than by index, so the account this row
                // captured is the one deleted even if positions have shifted since the row was
                // built.
                accounts.remove(account);
                AccountManager.getInstance().removeAccount(account);
                // The refresh comes after both removals, so getCount already reports the shorter
                // list when the listener runs.
                notifyDataSetChanged();
                listener.onDeleteAccount();
            }
        });
        row.addView(delete);
        return row;
    }
}
