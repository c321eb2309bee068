/*
 * Gson adapter that turns a JSON string into a Date using a fixed English pattern: month name,
 * day, year, then a 12-hour time with AM or PM. Text that does not match gives null instead of
 * throwing, so a single bad date does not abort the whole parse.
 */
package com.fennolor.gallery.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateDeserializer implements JsonDeserializer<Date> {
    @Override
    public Date deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext deserializationContext) {
        String fDate = jsonElement.getAsString();
        String date = fDate;
        SimpleDateFormat formatter = new SimpleDateFormat("MMM d, yyy, hh:mm:ss a", Locale.ENGLISH);
        try {
            return formatter.parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
