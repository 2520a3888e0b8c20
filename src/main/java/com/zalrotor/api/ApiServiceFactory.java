/*
 * Supplies ApiService to the Dagger graph by taking a Retrofit builder from its provider and
 * passing it to ApiFactory.createApiService.
 */
package com.zalrotor.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ApiServiceFactory implements Factory<ApiService> {
  private final ApiFactory apiFactory;

  private final Provider<Retrofit.Builder> retrofitProvider;

  public ApiServiceFactory(
      ApiFactory apiFactory, Provider<Retrofit.Builder> retrofitProvider) {
    assert apiFactory != null;
    this.apiFactory = apiFactory;
    assert retrofitProvider != null;
    this.retrofitProvider = retrofitProvider;
  }

  // Each call takes a builder and builds a new service, but DaggerAppComponent wraps this factory
  // in DoubleCheck, so there it runs once. A null result throws NullPointerException with the
  // given message.
  @Override
  public ApiService get() {
    return Preconditions.checkNotNull(
        apiFactory.createApiService(retrofitProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ApiService> create(
      ApiFactory apiFactory, Provider<Retrofit.Builder> retrofitProvider) {
    return new ApiServiceFactory(apiFactory, retrofitProvider);
  }
}
