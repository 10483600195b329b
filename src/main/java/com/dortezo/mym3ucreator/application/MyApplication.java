/*
 * Creates a single ServiceLocator in onCreate and returns it through ServiceLocatorContainer, so
 * every screen that casts getApplication() reaches the same services for the whole process.
 */
package com.dortezo.mym3ucreator.application;

import android.app.Application;

import com.dortezo.mym3ucreator.services.ServiceLocator;
import com.dortezo.mym3ucreator.services.ServiceLocatorContainer;

public class MyApplication extends Application implements ServiceLocatorContainer {
    private ServiceLocator mServiceLocator;

    @Override
    public void onCreate() {
        super.onCreate();
        mServiceLocator = new ServiceLocator();
    }

    @Override
    public ServiceLocator getServiceLocator() {
        return mServiceLocator;
    }
}
