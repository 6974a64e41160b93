/*
 * Plain mutable holder of one notification's id, tag, title, text, auto-cancel flag, priority and
 * repeat settings, with no logic or checks.
 */
package com.cymeza.kyiv.localnotifications;

/**
 * The notification that the host app fills in and hands to LocalNotificationService.scheduleNotification.
 */
public class LocalNotification {
    public int Id;
    public String Tag;
    public String Title;
    public String Text;
    public boolean AutoCancel;
    public int Priority;
    public boolean IsRepeatable;
    // Milliseconds between firings after the first one.
    public long RepeatInterval;
}
