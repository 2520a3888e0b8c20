package com.zalrotor.api;

import d.l;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ApiServiceFactory implements a.a.b_2 {
  private final ApiFactory apiFactory;

  private final javax.a.a_2<l.a_2> retrofitProvider;

  public ApiServiceFactory(
      ApiFactory apiFactory, javax.a.a_2<l.a_2> retrofitProvider) {
    assert apiFactory != null;
    this.apiFactory = apiFactory;
    assert retrofitProvider != null;
    this.retrofitProvider = retrofitProvider;
  }

  // The service is built from whatever builder the provider returns, so one shared builder yields
  // one configuration.
  public ApiService get() {
    // Null results are rejected at once, because every consumer assumes a non-null service.
    return a.a.d_2.a(
        apiFactory.createApiService(retrofitProvider.b()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public Object b() {
    return get();
  }

  public static a.a.b_2<ApiService> create(
      ApiFactory apiFactory, javax.a.a_2<l.a_2> retrofitProvider) {
    return new ApiServiceFactory(apiFactory, retrofitProvider);
  }
}
