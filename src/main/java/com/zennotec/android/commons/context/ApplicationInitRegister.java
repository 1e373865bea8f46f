/*
 * Singleton registry that keeps startup callbacks in registration order. Callbacks registered
 * before init run when init is called. Once init has stored the context, each new registration
 * runs immediately, so a callback gets the context whichever call comes first.
 */
package com.zennotec.android.commons.context;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动时需进行初始化的注册器
 * 
 */
public enum ApplicationInitRegister {

    INSTANCE;

    private Context applicationContext;

    private List<ApplicationInit> registered = new ArrayList<ApplicationInit>();

    /**
     * 追加注册需初始化的项
     * 
     * @param applicationInit
     */
    public void register(ApplicationInit applicationInit) {
        registered.add(applicationInit);
        // The context stays null until init, so early registrations wait until then.
        if (applicationContext != null) {
            applicationInit.init(applicationContext);
        }
    }

    /**
     * 进行注册项的初始化
     * 
     * @param applicationContext
     */
    public void init(Context applicationContext) {
        this.applicationContext = applicationContext;
        if (registered != null && !registered.isEmpty()) {
            for (ApplicationInit applicationInit : registered) {
                applicationInit.init(applicationContext);
            }
        }
    }
}
