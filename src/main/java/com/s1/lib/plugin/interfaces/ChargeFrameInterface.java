package com.s1.lib.plugin.interfaces;

import com.s1.lib.plugin.PluginResultHandler;

/** A plugin ("charge") that opens the top-up screen for an amount; the handler hears the order. */
public interface ChargeFrameInterface extends PluginInterface {
    void showChargeView(String extraInfo, String amount, PluginResultHandler handler);
}
