package com.zennotec.android.commons.eventbus;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zennotec.android.commons.http.ApiResultBean;
import com.zennotec.android.commons.http.ApiResultCode;
import com.zennotec.android.commons.log.LogUtils;

import de.greenrobot.event.EventBus;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 基于EventBus的服务端API加载
 * <br>
 * 主要用于以Fragment为载体通过EventBus进行页面异步创建，捕获事件所在线程为主线程
 * <br>
 * 使用方式：<br>
 * 1. 建立当前类子类T并根据需求重写onEvent和onEventMainThread方法<br>
 * 2. 通过自定T的事件初始化加载一个http获取服务端参数 HttpUtils.loadApi(url, params, bus)<br>
 * 3. 请求成功后在onEvent和onEventMainThread里面进行参数处理
 * @param <T> 数据类型
 */
public abstract class ApiResultBus<T>{
    private String TAG = getClass().getSimpleName();
    
    /**
     * Each instance owns its own EventBus, so events posted here reach only this object's
     * handlers.
     */
    EventBus eventBus = new EventBus();

    public ApiResultBus(){
        // Registering in the constructor finds the overriding onEvent and onEventMainThread
        // methods of the runtime subclass. Call destroy to unregister.
        eventBus.register(this);
    }
    
    /**
     * Runs on the thread that posts the event.
     */
    public void onEvent(ApiResultBean<T> result){
    }
    
    /**
     * Runs on the main thread.
     */
    public void onEventMainThread(ApiResultBean<T> result){
    }
    
    /**
     * 用于请求成功后传递ApiResultBean
     */
    public void postEventSuccess() {
        postEvent(ApiResultCode.SUCCESS);
    }
    
    /**
     * 传递仅包含代码的ApiResultBean
     * @param eventCode
     */
    public void postEvent(int eventCode) {
        postEvent(eventCode, null);
    }
    
    /**
     * 传递包含代码和消息的ApiResultBean
     * @param eventCode 事件代码
     * @param message 消息
     */
    public void postEvent(int eventCode, String message) {
        postEvent(new ApiResultBean<T>(eventCode, message));
    }
    
    /**
     * 用于API结果后传递ApiResultBean
     * @param apiResult
     */
    public void postEvent(ApiResultBean<T> apiResult) {
        eventBus.post(apiResult);
    }

    /**
     * 解析API结果字符串后传递ApiResultBean
     * @param jsonMessage
     */
    @SuppressWarnings("unchecked")
    public void postEvent(String jsonMessage) {
        Type superClass = getClass().getGenericSuperclass();
        // The subclass must directly extend ApiResultBus with a concrete type argument. Otherwise
        // this cast throws, and because it sits outside the try the exception reaches the caller.
        Type type = ((ParameterizedType) superClass).getActualTypeArguments()[0];
        
        ApiResultBean<T> result;
        try {
            result = JSON.parseObject(jsonMessage, new TypeReference<ApiResultBean<T>>() {});
            if (result == null) {
                throw new IllegalArgumentException("empty api result");
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "解析api结果出错，可能是非标准化数据", e);
            // Unparseable or empty text still produces one event: SERVER_ERROR with a fixed message.
            result = new ApiResultBean<T>();
            result.setCode(ApiResultCode.SERVER_ERROR);
            result.setMessage("服务端数据加载出错，请联系管理员");
            eventBus.post(result);
            return;
        }
        // Object and array data are re-parsed against the subclass's type argument. Other data is
        // left as fastjson produced it.
        if(result.getData() instanceof JSON)
        {
            T data = (T)JSON.parseObject(result.getData().toString(), type);
            result.setData(data);
        }
        
        eventBus.post(result);
    }
    
    public EventBus getEventBus(){
        return this.eventBus;
    }
    
    public void destroy(){
        eventBus.unregister(this);
    }
    
    public TypeReference<ApiResultBean<T>> getDataType(){
        return new TypeReference<ApiResultBean<T>>(){};
    }
}
