/*
 * Fills the apiService field of App from a provider; DaggerAppComponent calls it from inject(App).
 */
package com.zalrotor.app;

import com.zalrotor.api.ApiService;
import dagger.MembersInjector;
import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppMembersInjector implements MembersInjector<App> {
  private final Provider<ApiService> apiService;

  public AppMembersInjector(Provider<ApiService> apiService) {
    assert apiService != null;
    this.apiService = apiService;
  }

  // A null instance is rejected with NullPointerException before any field is set. Otherwise the
  // field gets whatever the provider returns, which in DaggerAppComponent is the cached service.
  @Override
  public void injectMembers(App instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.apiService = apiService.get();
  }

  public static MembersInjector<App> create(Provider<ApiService> apiService) {
    return new AppMembersInjector(apiService);
  }
}
