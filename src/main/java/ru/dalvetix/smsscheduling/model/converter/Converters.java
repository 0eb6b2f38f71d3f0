/*
 * Maps Date to epoch-millisecond Long and back, passing null through both ways.
 */
package ru.dalvetix.smsscheduling.model.converter;

import java.util.Date;

public class Converters {

    public static Date fromTimestamp(Long value) {
        return value == null ? null : new Date(value);
    }

    public static Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }

}
