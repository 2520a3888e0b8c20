package com.zalrotor.api;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import org.junit.Test;

import java.util.Date;

public class DateTypeAdapterTest {

    // Registered as ApiFactory.createRetrofitBuilder registers it.
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Date.class, new DateTypeAdapter())
            .setLenient()
            .create();

    @Test
    public void dateGoesOutAsUtcIsoWithMillisAndComesBackEqual() {
        Date date = new Date(1577934245678L);

        // Written in UTC with the milliseconds kept, so the round trip below gives an equal Date.
        String json = gson.toJson(date, Date.class);

        assertEquals("\"2020-01-02T03:04:05.678Z\"", json);
        assertEquals(date, gson.fromJson(json, Date.class));
    }

    @Test(expected = JsonSyntaxException.class)
    public void malformedDateFails() {
        // A date in another format throws rather than giving null.
        gson.fromJson("\"02/01/2020 03:04\"", Date.class);
    }
}
