package com.zalrotor.api;

import b.w;

import d.l;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class RetrofitFactory implements a.a.b_2 {
  private final ApiFactory apiFactory;

  private final javax.a.a_2<w> httpClientProvider;

  public RetrofitFactory(ApiFactory apiFactory, javax.a.a_2<w> httpClientProvider) {
    assert apiFactory != null;
    this.apiFactory = apiFactory;
    assert httpClientProvider != null;
    this.httpClientProvider = httpClientProvider;
  }

  // The client is fetched from its provider at call time; caching is decided by the component.
  public l.a_2 get() {
    // Null builders are rejected, since downstream factories call methods on the result without
    // checking.
    return a.a.d_2.a(
        apiFactory.createRetrofitBuilder(httpClientProvider.b()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public Object b() {
    return get();
  }

  public static a.a.b_2<l.a_2> create(
      ApiFactory apiFactory, javax.a.a_2<w> httpClientProvider) {
    return new RetrofitFactory(apiFactory, httpClientProvider);
  }
}
