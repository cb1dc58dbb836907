/*
 * Feeds the payment type list. Each row is an image chosen by the type code string at that
 * position, and each image gets a click listener bound to that position. The activity, codes,
 * result handler, params map and dialog are kept package-visible so PaymentItemClickListener can
 * read them when a row is tapped.
 */
package com.dornero.android.payment;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

import java.util.ArrayList;
import java.util.Map;

public final class PaymentTypeAdapter extends BaseAdapter {
    Activity activity;
    ArrayList<String> payTypes;
    PluginResultHandler resultHandler;
    Map<String, Object> params;
    Dialog dialog;

    public PaymentTypeAdapter(Activity activity, ArrayList<String> pt, PluginResultHandler prh, Map<String, Object> map, Dialog dialog) {
        // With no activity, the error is reported and every field stays null, so this adapter must
        // not be given to a list.
        if (activity == null) {
            prh.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, "activity is null"));
            return;
        }
        this.activity = activity;
        payTypes = pt;
        resultHandler = prh;
        params = map;
        this.dialog = dialog;
    }

    @Override
    public int getCount() {
        // The row count follows the size of the code list, which the list view reads before
        // calling getView.
        return payTypes.size();
    }


    @Override
    public Object getItem(int position) {
        return null;
    }


    @Override
    public long getItemId(int position) {

        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when the list view offers no recycled view; the ViewHolder
        // kept in the tag saves the findViewById lookup on reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(ResourceIds.getLayout(activity.getPackageName(), "dgc_pay_payment_item"), null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(ResourceIds.getId(activity.getPackageName(), "dgc_payment_imgpay"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Codes outside these five strings set no image in this method.
        if (payTypes.get(position).equals("246")) {
            holder.imageView.setImageResource(ResourceIds.getDrawable(activity.getPackageName(), "dgc_pay_gash"));
        } else if (payTypes.get(position).equals("244")) {
            holder.imageView.setImageResource(ResourceIds.getDrawable(activity.getPackageName(), "dgc_pay_google"));
        } else if (payTypes.get(position).equals("245")) {
            holder.imageView.setImageResource(ResourceIds.getDrawable(activity.getPackageName(), "dgc_pay_mycard"));
        } else if (payTypes.get(position).equals("258")) {
            holder.imageView.setImageResource(ResourceIds.getDrawable(activity.getPackageName(), "dgc_pay_funapp"));
        } else if (payTypes.get(position).equals("272")) {
            holder.imageView.setImageResource(ResourceIds.getDrawable(activity.getPackageName(), "dgc_pay_friday"));
        }
        // A fresh listener is attached on every bind, so a recycled row responds for its current
        // position, not the one it first showed.
        holder.imageView.setOnClickListener(new PaymentItemClickListener(this, position));
        return convertView;
    }

    private final class ViewHolder {
        public ImageView imageView;
    }
}
