package com.s1.lib.internal;

/** What hosts a panel (BindPhonePanel keeps it); the panel itself shows in the Dialog it is given. */
public interface PanelHost {
}
