/*
 * Converts java.util.Date to and from JSON strings in a fixed UTC timestamp pattern with
 * millisecond precision and a literal Z suffix. Gson calls the raw deserialize and serialize
 * overrides, and these forward to the typed methods. One SimpleDateFormat is shared by both
 * directions, and every use locks on it because that class is not thread-safe.
 */
package com.zalrotor.api;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTypeAdapter implements JsonDeserializer, JsonSerializer {
    private final DateFormat dateFormat;

    DateTypeAdapter() {
        // Locale.US keeps the digits ASCII whatever the device locale is. For example, the time
        // part 12:30:05.250 UTC is written as T12:30:05.250Z.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));//Dates are formatted and parsed in UTC
    }

    public synchronized JsonElement serializeDate(Date date, Type type, JsonSerializationContext jsonSerializationContext) {
        synchronized (dateFormat) {
            String dateFormatAsString = dateFormat.format(date);
            return new JsonPrimitive(dateFormatAsString);
        }
    }

    /**
     * A string that does not match the pattern surfaces as a JsonSyntaxException that carries the
     * raw text, so Gson reports it as a parse failure.
     */
    public synchronized Date deserializeDate(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {
        try {
            synchronized (dateFormat) {
                return dateFormat.parse(jsonElement.getAsString());
            }
        } catch (ParseException e) {
            throw new JsonSyntaxException(jsonElement.getAsString(), e);
        }
    }

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return deserializeDate(json, typeOfT, context);
    }

    @Override
    public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
        // Because of this cast, the adapter may be registered only for Date; any other type fails
        // with ClassCastException.
        return serializeDate((Date) src, typeOfSrc, context);
    }
}
