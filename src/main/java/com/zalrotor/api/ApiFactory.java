/*
 * Builds the networking stack in three steps that feed each other: an OkHttp client with fixed
 * timeouts, then a Retrofit builder that uses that client plus a Gson converter and an RxJava 2
 * call adapter, then the ApiService proxy bound to a base URL. OkHttpClientFactory,
 * RetrofitFactory and ApiServiceFactory call these package-private methods in that order.
 */
package com.zalrotor.api;

import okhttp3.OkHttpClient;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ApiFactory {

    OkHttpClient createHttpClient() {

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.readTimeout(20, TimeUnit.SECONDS);
        clientBuilder.connectTimeout(20, TimeUnit.SECONDS);
        // Connects and individual reads give up after twenty seconds, but a single write may block
        // for up to ten minutes.
        clientBuilder.writeTimeout(10, TimeUnit.MINUTES);

        return clientBuilder.build();
    }

    ApiService createApiService(Retrofit.Builder builder) {
        // The base URL comes from the system property zalrotor.backend.url and falls back to a
        // built-in default. Retrofit requires it to end with a slash, so any override must end
        // with one too.
        return builder
                .baseUrl(System.getProperty("zalrotor.backend.url", "http://backend.example/android/"))
                .build()
                .create(ApiService.class);
    }

    Retrofit.Builder createRetrofitBuilder(OkHttpClient client) {
        // Date fields go through DateTypeAdapter, and lenient mode lets Gson accept slightly
        // malformed JSON from the server.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, new DateTypeAdapter())
                .setLenient()
                .create();


        return new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client);
    }

}
