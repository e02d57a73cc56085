/*
 * Hands the application context to BeanProvider as soon as the application is created.
 */
package com.q8;

import androidx.multidex.MultiDexApplication;

import com.q8.infrastructure.BeanProvider;

public class Q8Application extends MultiDexApplication {
    public void onCreate() {
        super.onCreate();
        BeanProvider.initBeanProvider(getApplicationContext());
    }
}
