/*
 * Sets the apiService field of a SelectArtTextActivity through Dagger. The provider is kept from
 * construction, and each injectMembers call assigns provider.get() to the given instance. It
 * throws NullPointerException when the instance is null.
 */
package com.zalrotor.view.activity;

import com.zalrotor.api.ApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SelectArtTextActivity_MembersInjector
    implements MembersInjector<SelectArtTextActivity> {
  private final Provider<ApiService> apiServiceProvider;

  public SelectArtTextActivity_MembersInjector(Provider<ApiService> apiServiceProvider) {
    assert apiServiceProvider != null;
    this.apiServiceProvider = apiServiceProvider;
  }

  public static MembersInjector<SelectArtTextActivity> create(
      Provider<ApiService> apiServiceProvider) {
    return new SelectArtTextActivity_MembersInjector(apiServiceProvider);
  }

  @Override
  public void injectMembers(SelectArtTextActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is asked again on every injection, so the same provider object can serve many
    // activities.
    instance.apiService = apiServiceProvider.get();
  }
}
