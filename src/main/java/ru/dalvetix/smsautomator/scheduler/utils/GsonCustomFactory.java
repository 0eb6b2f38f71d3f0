/*
 * Builds the Gson for the bound service's JSON and routes Date through Converters in both
 * directions, so a written date reads back as the same instant. Every other type keeps Gson's
 * default mapping.
 */
package ru.dalvetix.smsautomator.scheduler.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

import java.util.Date;

import ru.dalvetix.smsscheduling.model.converter.Converters;

/**
 * The Gson of the bound service's JSON: dates travel as epoch milliseconds, as Converters stores
 * them.
 */
public class GsonCustomFactory {

    /**
     * Each call builds a new instance. The deserializer reads the value with getAsLong, so a date
     * must arrive as a JSON value readable as a long.
     */
    public static Gson getCustomGson() {
        return new GsonBuilder()
                .registerTypeAdapter(Date.class, (JsonSerializer<Date>) (date, type, context) ->
                        new JsonPrimitive(Converters.dateToTimestamp(date)))
                .registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (json, type, context) ->
                        Converters.fromTimestamp(json.getAsLong()))
                .create();
    }
}
