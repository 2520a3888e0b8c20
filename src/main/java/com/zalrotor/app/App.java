package com.zalrotor.app;

import android.app.Application;
import android.content.Context;

import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.EntypoModule;
import com.joanzapata.iconify.fonts.MaterialCommunityModule;
import com.joanzapata.iconify.fonts.MaterialModule;
import com.orm.SugarContext;
import com.zalrotor.api.ApiService;

import javax.inject.Inject;

public class App extends Application {

    /**
     * Set first in onCreate, so AppUtils can read resources before any activity runs.
     */
    public static Context context;

    @Inject
    ApiService apiService;

    private AppComponent appComponent;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // Built once per process; activities inject themselves from it in their own onCreate,
        // which runs after this one.
        appComponent = DaggerAppComponent.builder().appModule(new AppModule(this)).build();
        appComponent.inject(this);
        // Must come before any SugarRecord is saved or read.
        SugarContext.init(this);
        // The icon prefixes the screens use: md-, mdi- and entypo-.
        Iconify.with(new MaterialModule()).with(new MaterialCommunityModule()).with(new EntypoModule());
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated processes, so on devices Sugar stays open
        // until the process ends.
        SugarContext.terminate();
        super.onTerminate();
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }
}
