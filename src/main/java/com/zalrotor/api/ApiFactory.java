package com.zalrotor.api;

import b.w;

import com.b.a.a.a.g;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import d.l;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ApiFactory {

    w createHttpClient() {

        w.a_2 clientBuilder = new w.a_2();
        // 20-second timeouts for connect and read; the third call allows a full 10 minutes.
        clientBuilder.b(20, TimeUnit.SECONDS);
        clientBuilder.a(20, TimeUnit.SECONDS);
        clientBuilder.c(10, TimeUnit.MINUTES);

        return clientBuilder.a();
    }

    ApiService createApiService(l.a_2 builder) {
        // Retrofit requires this base URL to end with a slash, or relative endpoint paths resolve
        // wrongly.
        return builder
                .a("http://backend.example/android/")
                .a()
                .a(ApiService.class);
    }

    l.a_2 createRetrofitBuilder(w client) {
        // Lenient parsing accepts slightly malformed JSON from the backend instead of failing the
        // whole response.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, new DateTypeAdapter())
                .setLenient()
                .create();


        return new l.a_2()
                .a(d.a.a.a_2.a(gson))
                .a(g.a())
                .a(client);
    }

}
