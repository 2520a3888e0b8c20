package com.zalrotor.app;

import com.zalrotor.api.ApiService;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppMembersInjector implements a.a_2<App> {
  private final javax.a.a_2<ApiService> apiService;

  public AppMembersInjector(javax.a.a_2<ApiService> apiService) {
    assert apiService != null;
    this.apiService = apiService;
  }

  @Override
  public void a(App instance) {
    // Failing at once points to the caller, instead of a later failure in the activity's code.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The shared provider returns the same ApiService instance to every injected App.
    instance.apiService = apiService.b();
  }

  public static a.a_2<App> create(javax.a.a_2<ApiService> apiService) {
    return new AppMembersInjector(apiService);
  }
}
