/*
 * Implements AppComponent by wiring a single provider chain: ApiFactory produces the HTTP client,
 * the client feeds the Retrofit builder, and the builder yields ApiService. The builder and
 * service providers are wrapped in DoubleCheck, so each is created lazily once per component and
 * shared by every members injector. The inject methods delegate to the per-class injectors built
 * in initialize, and ArtActivity receives nothing.
 */
package com.zalrotor.app;

import okhttp3.OkHttpClient;

import com.zalrotor.api.ApiFactory;
import com.zalrotor.api.ApiService;
import com.zalrotor.api.ApiServiceFactory;
import com.zalrotor.api.OkHttpClientFactory;
import com.zalrotor.api.RetrofitFactory;
import com.zalrotor.view.activity.ArtActivity;
import com.zalrotor.view.activity.SelectArtImageActivity;
import com.zalrotor.view.activity.SelectArtImageActivity_MembersInjector;
import com.zalrotor.view.activity.SelectArtTextActivity;
import com.zalrotor.view.activity.SelectArtTextActivity_MembersInjector;
import com.zalrotor.view.activity.SelectStickerActivity;
import com.zalrotor.view.activity.SelectStickerActivity_MembersInjector;
import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;
import javax.inject.Provider;

import retrofit2.Retrofit;

public final class DaggerAppComponent implements AppComponent {
  /**
   * This provider is not cached, but only the cached Retrofit provider asks it for a client, so in
   * practice one client is built.
   */
  private Provider<OkHttpClient> okHttpClientProvider;

  private Provider<Retrofit.Builder> retrofitProvider;

  private Provider<ApiService> apiServiceProvider;

  private MembersInjector<SelectStickerActivity> selectStickerActivityInjector;

  private MembersInjector<App> appMembersInjector;

  private MembersInjector<SelectArtImageActivity> selectArtImageActivityInjector;

  private MembersInjector<SelectArtTextActivity> selectArtTextActivityInjector;

  private DaggerAppComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    // Each provider is built from the one assigned before it, so these steps must keep this order.
    this.okHttpClientProvider = OkHttpClientFactory.create(builder.apiFactory);

    // DoubleCheck caches the first result behind thread-safe lazy initialisation, so the builder
    // and its client are created once even when several threads ask at the same time.
    this.retrofitProvider =
        DoubleCheck.provider(RetrofitFactory.create(builder.apiFactory, okHttpClientProvider));

    this.apiServiceProvider =
        DoubleCheck.provider(ApiServiceFactory.create(builder.apiFactory, retrofitProvider));

    // Every injector shares apiServiceProvider, so every injected class gets the same ApiService
    // instance.
    this.selectStickerActivityInjector = SelectStickerActivity_MembersInjector.create(apiServiceProvider);

    this.appMembersInjector = AppMembersInjector.create(apiServiceProvider);

    this.selectArtImageActivityInjector = SelectArtImageActivity_MembersInjector.create(apiServiceProvider);
    this.selectArtTextActivityInjector = SelectArtTextActivity_MembersInjector.create(apiServiceProvider);
  }

  @Override
  public void inject(App app) {
    appMembersInjector.injectMembers(app);
  }

  @Override
  public void inject(ArtActivity artActivity) {
    // ArtActivity has no injected members, so the no-op injector makes this call do nothing.
    MembersInjectors.noOp().injectMembers(artActivity);
  }

  @Override
  public void inject(SelectArtImageActivity selectArtImageActivity) {
    selectArtImageActivityInjector.injectMembers(selectArtImageActivity);
  }

  @Override
  public void inject(SelectArtTextActivity selectArtTextActivity) {
    selectArtTextActivityInjector.injectMembers(selectArtTextActivity);
  }

  @Override
  public void inject(SelectStickerActivity selectStickerActivity) {
    selectStickerActivityInjector.injectMembers(selectStickerActivity);
  }

  /**
   * build creates a default ApiFactory when the field is still null, which is its state after
   * construction.
   */
  public static final class Builder {
    private ApiFactory apiFactory;

    private Builder() {}

    public AppComponent build() {
      if (apiFactory == null) {
        this.apiFactory = new ApiFactory();
      }
      return new DaggerAppComponent(this);
    }

    /**
     * The module is null-checked, so a null argument throws NullPointerException; otherwise it is
     * discarded and the builder is returned unchanged.
     */
    @Deprecated
    public Builder appModule(AppModule appModule) {
      Preconditions.checkNotNull(appModule);
      return this;
    }
  }
}
