/*
 * Shows one shared dialog listing payment types and sends the outcome to a plugin result handler.
 * show stores its arguments in fields and builds a new Dialog on each call. With a non-empty list
 * it sets the layout, shows the dialog, then wires the back button and list adapter in initViews.
 * The back button listener reads dialog and resultHandler from this object when clicked, so a
 * later show changes what it acts on.
 */
package com.dornero.android.payment;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.widget.Button;
import android.widget.ListView;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

import java.util.ArrayList;
import java.util.Map;

public final class PaymentTypeDialog {
    private static PaymentTypeDialog instance;

    private String tag = "PaymentTypeDialog";

    private Button backButton;
    private ListView listView;
    private PaymentTypeAdapter adapter;

    private ArrayList<String> payTypes;
    private Activity activity;
    /**
     * Package-visible so DialogBackClickListener can cancel it and reach resultHandler.
     */
    Dialog dialog;
    PluginResultHandler resultHandler;
    private Map<String, Object> params;

    public static PaymentTypeDialog getInstance() {
        if (instance == null) {
            Byte[] arrsync = new Byte[0];
            synchronized (arrsync) {
                if (instance == null) {
                    instance = new PaymentTypeDialog();
                }
            }
        }
        return instance;
    }

    public final void show(Activity activity, Map<String, Object> map, PluginResultHandler prh, ArrayList<String> types) {
        if (activity == null) {
            prh.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, "activity is null"));
            return;
        }
        payTypes = types;
        this.activity = activity;
        resultHandler = prh;
        params = map;
        dialog = new Dialog(activity, ResourceIds.getStyle(activity.getPackageName(), "DGC_Dialog"));
        // Touches outside do not close the dialog, but the back key can, through the key listener
        // below.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        //按键监听
        dialog.setOnKeyListener(new DialogKeyListener(this, prh));

        // An empty list reports ERROR, and the dialog is built but never shown.
        if (payTypes.size() <= 0) {
            prh.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR));
        } else {
            Log.d(tag, "payType:" + payTypes.toString());
            dialog.setContentView(ResourceIds.getLayout(activity.getPackageName(), "dgc_pay_payment"));
            dialog.show();
            // Must follow setContentView, since the views it looks up exist only once the layout
            // is set.
            initViews();
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        backButton = (Button) dialog.findViewById(ResourceIds.getId(activity.getPackageName(), "dgc_pay_payment_back"));
        backButton.setOnClickListener(new DialogBackClickListener(this));
        listView = (ListView) dialog.findViewById(ResourceIds.getId(activity.getPackageName(), "dgc_pay_payment_ls"));
        adapter = new PaymentTypeAdapter(activity, payTypes, resultHandler, params, dialog);
        listView.setAdapter(adapter);
    }
}
