/*
 * Fills SelectStickerActivity's stickerService field through Dagger. The provider is stored once
 * at construction or through create. Each injectMembers call takes an ApiService from it and
 * assigns it to the instance, and a null instance gets a NullPointerException.
 */
package com.zalrotor.view.activity;

import com.zalrotor.api.ApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SelectStickerActivity_MembersInjector
    implements MembersInjector<SelectStickerActivity> {
  private final Provider<ApiService> stickerServiceProvider;

  public SelectStickerActivity_MembersInjector(Provider<ApiService> stickerServiceProvider) {
    assert stickerServiceProvider != null;
    this.stickerServiceProvider = stickerServiceProvider;
  }

  public static MembersInjector<SelectStickerActivity> create(
      Provider<ApiService> stickerServiceProvider) {
    return new SelectStickerActivity_MembersInjector(stickerServiceProvider);
  }

  @Override
  public void injectMembers(SelectStickerActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The field name must match the activity's injected field, stickerService, which this
    // assignment writes directly.
    instance.stickerService = stickerServiceProvider.get();
  }
}
