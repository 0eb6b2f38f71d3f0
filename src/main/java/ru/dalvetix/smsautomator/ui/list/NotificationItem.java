/*
 * Lets one list row stand for either a single scheduled SMS or a dispatch group. Each constructor
 * sets exactly one of the two fields, and every getter goes through variant, which reads the
 * notification when present and the group otherwise. Groups report an empty text and phone.
 */
package ru.dalvetix.smsautomator.ui.list;

import java.util.Date;

import kotlin.jvm.functions.Function1;

import ru.dalvetix.smsscheduling.model.DispatchGroup;
import ru.dalvetix.smsscheduling.model.SmsNotification;

public class NotificationItem {
    private SmsNotification notificationItem;
    private DispatchGroup group;

    public NotificationItem(SmsNotification notificationItem) {
        this.notificationItem = notificationItem;
    }

    public NotificationItem(DispatchGroup group) {
        this.group = group;
    }

    public SmsNotification getNotification() {
        return notificationItem;
    }

    public DispatchGroup getGroup() {
        return group;
    }

    public String getText() {
        return variant(SmsNotification::getText, g -> "");
    }

    public String getName() {
        return variant(SmsNotification::getName, DispatchGroup::getName);
    }

    public Date getDate() {
        return variant(SmsNotification::getDate, DispatchGroup::getDate);
    }

    public String getPhone() {
        return variant(SmsNotification::getPhone, g -> "");
    }

    public float getTime() {
        return variant(SmsNotification::getTime, DispatchGroup::getTime);
    }

    public boolean isSent() {
        return variant(SmsNotification::isSent, DispatchGroup::isSent);
    }

    public String getError() {
        return variant(SmsNotification::getError, DispatchGroup::getError);
    }

    public Date getFiringTime() {
        return variant(SmsNotification::getFiringTime, DispatchGroup::getFiringTime);
    }

    public SmsNotification.Mode getMode() {
        return variant(SmsNotification::getMode, DispatchGroup::getMode);
    }

    /**
     * Checks run in priority order: an error wins over sent, and sent wins over time. An unsent
     * item dated one minute ahead gives a positive difference and so reports waiting. An unsent
     * item whose date has passed reports notSent.
     */
    public SmsNotification.Status getStatus() {
        if (getError() != null) return SmsNotification.Status.error;
        if (isSent()) return SmsNotification.Status.sent;
        if (getDate().getTime() - System.currentTimeMillis() > 0) return SmsNotification.Status.waiting;
        return SmsNotification.Status.notSent;
    }

    /**
     * The notification field being non-null selects the first function, so the group function runs
     * only when the item was built from a group.
     */
    private <R> R variant(Function1<SmsNotification, R> notificationFunc, Function1<DispatchGroup, R> groupFunction) {
        return notificationItem != null ? notificationFunc.invoke(notificationItem) : groupFunction.invoke(group);
    }
}
