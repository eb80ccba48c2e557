/*
 * Base lifecycle for logic units that need an Android Context, Handler and Service. initialize
 * stores the three objects and calls onInitialize once, and further calls are refused until
 * uninitialize runs. uninitialize calls onUninitialize and then clears the stored references.
 * Subclasses reach the stored objects through the protected getters.
 */
package com.hihonor.parentcontrol.parent.logic;

import android.app.Service;
import android.content.Context;
import android.os.Handler;

import com.hihonor.parentcontrol.parent.log.Logger2;

/**
 * 逻辑处理基类
 *
 */
public abstract class AbsLogic {
    private boolean initialized = false;

    private Context context = null;

    private Handler handler = null;

    private Service service = null;

    protected void reset() {
        service = null;
        context = null;
        handler = null;
    }

    protected abstract void onInitialize(Context context, Handler handler);

    protected abstract void onUninitialize();

    protected Context getContext() {
        return context;
    }

    protected Handler getHandler() {
        return handler;
    }

    protected Service getService() {
        return service;
    }

    public void initialize(Context context, Handler handler, Service service) {
        // Any null argument makes the call a no-op that leaves initialized false, so a later call
        // with valid arguments still initializes.
        if (context == null || handler == null || service == null) {
            Logger2.warn("AbsLogic", "init ->> get NUll context.");
            return;
        }

        if (!initialized) {
            // The flag is set before onInitialize runs, so an initialize call made from inside
            // onInitialize is refused.
            initialized = true;

            this.context = context;
            this.handler = handler;
            this.service = service;

            onInitialize(context, handler);
        } else {
            Logger2.warn("AbsLogic", "initialize ->> try to initialize logic already initilized.");
        }
    }

    public void uninitialize() {
        if (initialized) {
            initialized = false;
            // onUninitialize runs before reset, so subclasses can still use getContext, getHandler
            // and getService during teardown; afterwards the getters return null.
            onUninitialize();
            reset();
        } else {
            Logger2.warn("AbsLogic", "uninitialize ->> try to uninitialize logic already uninitialized OR not initialized.");
        }
    }
}
