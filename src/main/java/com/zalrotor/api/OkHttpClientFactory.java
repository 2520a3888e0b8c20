/*
 * Supplies OkHttpClient to the Dagger graph through ApiFactory.createHttpClient.
 */
package com.zalrotor.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class OkHttpClientFactory implements Factory<OkHttpClient> {
  private final ApiFactory apiFactory;

  public OkHttpClientFactory(ApiFactory apiFactory) {
    assert apiFactory != null;
    this.apiFactory = apiFactory;
  }

  // DaggerAppComponent does not cache this factory, so each get builds a fresh client. There, only
  // the cached Retrofit provider asks for one.
  @Override
  public OkHttpClient get() {
    return Preconditions.checkNotNull(
        apiFactory.createHttpClient(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<OkHttpClient> create(ApiFactory apiFactory) {
    return new OkHttpClientFactory(apiFactory);
  }
}
