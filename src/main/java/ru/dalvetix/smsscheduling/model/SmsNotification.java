/*
 * Describes one scheduled SMS: who gets which text, on which day and fractional hour slot, how it
 * goes out (mode) and what came of it. getFiringTime combines date and time into the exact moment
 * the SMS is due.
 */
package ru.dalvetix.smsscheduling.model;

import java.util.Date;

import ru.dalvetix.smsautomator.ui.utils.Utils;

public class SmsNotification {

    public enum Mode {
        auto, notification, manual, external
    }

    public enum Status {
        error, sent, waiting, notSent
    }

    public int uid;

    public String sourceId;

    public String entitySourceId;

    public String groupId;

    public String name;

    public String phone;

    public Date date;

    /**
     * Hour of day with minutes in the fraction, such as 9.5 for 9:30.
     */
    public float time;

    public String text;

    public boolean sent;

    public boolean used;

    /**
     * Starts true, as the column's default does.
     */
    public boolean visible = true;

    public String error;

    public Mode mode;

    public String param1;

    public String param2;

    public String param3;

    public String params;

    public int getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public float getTime() {
        return time;
    }

    public void setTime(float time) {
        this.time = time;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    public String getError() {
        return error;
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /**
     * Needs date to be non-null, as DispatchGroup.getFiringTime does.
     */
    public Date getFiringTime() {
        return Utils.getSlotTime(date, time);
    }

}
