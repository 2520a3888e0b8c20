/*
 * Stores the Context it is constructed with in a private field.
 */
package com.zalrotor.app;

import android.content.Context;

public class AppModule {
  private Context context;

  public AppModule(Context context) {
    this.context = context;
  }
}
