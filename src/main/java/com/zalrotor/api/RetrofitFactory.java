/*
 * Supplies a configured Retrofit.Builder to the Dagger graph by taking the HTTP client from its
 * provider and handing it to ApiFactory.createRetrofitBuilder.
 */
package com.zalrotor.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class RetrofitFactory implements Factory<Retrofit.Builder> {
  private final ApiFactory apiFactory;

  private final Provider<OkHttpClient> httpClientProvider;

  public RetrofitFactory(ApiFactory apiFactory, Provider<OkHttpClient> httpClientProvider) {
    assert apiFactory != null;
    this.apiFactory = apiFactory;
    assert httpClientProvider != null;
    this.httpClientProvider = httpClientProvider;
  }

  // Each call pulls a new client, so two calls give two builders with separate clients;
  // DaggerAppComponent caches the result with DoubleCheck. It returns a builder rather than a
  // Retrofit so that ApiServiceFactory can still set the base URL.
  @Override
  public Retrofit.Builder get() {
    return Preconditions.checkNotNull(
        apiFactory.createRetrofitBuilder(httpClientProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Retrofit.Builder> create(
      ApiFactory apiFactory, Provider<OkHttpClient> httpClientProvider) {
    return new RetrofitFactory(apiFactory, httpClientProvider);
  }
}
