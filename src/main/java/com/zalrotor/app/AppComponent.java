/*
 * Lists the classes the dependency graph can populate, the application class and four activities,
 * each through its own inject method; DaggerAppComponent implements it.
 */
package com.zalrotor.app;

import com.zalrotor.view.activity.ArtActivity;
import com.zalrotor.view.activity.SelectArtImageActivity;
import com.zalrotor.view.activity.SelectArtTextActivity;
import com.zalrotor.view.activity.SelectStickerActivity;

public interface AppComponent {
  void inject(App app);
  void inject(ArtActivity artActivity);
  void inject(SelectArtImageActivity selectArtImageActivity);
  void inject(SelectArtTextActivity selectArtTextActivity);
  void inject(SelectStickerActivity selectStickerActivity);
}
