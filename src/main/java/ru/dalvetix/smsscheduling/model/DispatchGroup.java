/*
 * Describes one batch of scheduled messages: a day, a fractional hour slot, a mode and whether it
 * was sent. getFiringTime combines date and time into the exact moment the group is due.
 */
package ru.dalvetix.smsscheduling.model;

import java.util.Calendar;
import java.util.Date;

public class DispatchGroup {

    public int uid;

    public String groupId;

    public String sourceId;

    public String name;

    public Date date;

    /**
     * Hour of day with minutes in the fraction, such as 9.5 for 9:30.
     */
    public float time;

    public boolean sent;

    public SmsNotification.Mode mode;

    public int getUid() {
        return uid;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getName() {
        return name;
    }

    public Date getDate() {
        return date;
    }

    public float getTime() {
        return time;
    }

    public boolean isSent() {
        return sent;
    }

    public SmsNotification.Mode getMode() {
        return mode;
    }

    public void setMode(SmsNotification.Mode mode) {
        this.mode = mode;
    }

    /**
     * Needs date to be non-null, since Calendar.setTime is given it directly.
     */
    public Date getFiringTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        int hours = (int) time;
        // Rounds the minutes, as Utils.getSlotTime does, so 9.2f fires at 9:12 rather than 9:11.
        int minutes = Math.round((time - hours) * 60f);
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
        return calendar.getTime();
    }

    /**
     * Always returns null.
     */
    public String getError() {
        return null;
    }

}
