package com.zalrotor.api;

import b.w;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class OkHttpClientFactory implements a.a.b_2 {
  private final ApiFactory apiFactory;

  public OkHttpClientFactory(ApiFactory apiFactory) {
    assert apiFactory != null;
    this.apiFactory = apiFactory;
  }

  // Builds a new client on every call; the component does not cache this provider.
  public w get() {
    // Rejects a null client so a failure shows up here rather than deep inside Retrofit.
    return a.a.d_2.a(
        apiFactory.createHttpClient(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public Object b() {
    return get();
  }

  public static a.a.b_2<w> create(ApiFactory apiFactory) {
    return new OkHttpClientFactory(apiFactory);
  }
}
