/*
 * Base for a private, per-instance EventBus that carries EventMessage objects to the subclass's
 * own onEvent and onEventMainThread overrides. Both constructors register this object on its bus,
 * the post methods wrap a code, optional message and payload, and destroy unregisters it.
 */
package com.zennotec.android.commons.eventbus;

import de.greenrobot.event.EventBus;

/**
 * 基于EventBus的事件发布基类
 * <br>
 * 主要用于以Fragment为载体通过EventBus进行页面异步创建，捕获事件所在线程为主线程
 */
public abstract class SimpleBus<T>{
    
    /**
     * Read by HttpUtils.simplePost when a request finishes, to decide whether to post FINISH;
     * false unless the flag constructor sets it.
     */
    boolean postEventOnFinish = false;
    EventBus eventBus = new EventBus();

    public SimpleBus(){
        eventBus.register(this);
    }
    
    /**
     * 构造
     * @param postEventOnFinish 是否在响应结束后发布响应事件{@link BaseEventCode#FINISH}
     */
    public SimpleBus(boolean postEventOnFinish){
        eventBus.register(this);
        this.postEventOnFinish = postEventOnFinish;
    }
    
    /**
     * Empty hook; EventBus calls it on the posting thread for each EventMessage posted to this
     * bus.
     */
    public void onEvent(EventMessage<T> msg){
    }
    
    public void onEventMainThread(EventMessage<T> msg){
    }
    
    /**
     * 发布事件
     * @param result
     */
    public void postEvent(int eventCode, T result) {
        eventBus.post(new EventMessage<T>(eventCode, result));
    }

    /**
     * 发布事件
     */
    public void postEvent(int eventCode) {
        eventBus.post(new EventMessage<T>(eventCode));
    }
    
    /**
     * 发布事件
     * @param result
     */
    public void postEvent(int eventCode, String message, T result) {
        eventBus.post(new EventMessage<T>(eventCode, message, result));
    }
    
    public EventBus getEventBus(){
        return this.eventBus;
    }

    public boolean isPostEventOnFinish() {
        return postEventOnFinish;
    }
    
    /**
     * Call when done, because the bus keeps this object registered until then.
     */
    public void destroy(){
        eventBus.unregister(this);
    }
}
