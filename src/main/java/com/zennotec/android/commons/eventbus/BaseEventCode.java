package com.zennotec.android.commons.eventbus;

/**
 * 事件代码接口
 * <br>
 * 约定了通用的eventCode参数，若有特殊的可以使用大于20000的相关值进行
 */
public interface BaseEventCode {
    
    /**
     * 成功事件代码
     */
    int SUCCESS = 10001;
    
    /**
     * 失败事件代码
     */
    int FAILURE = 10002;
    
    /**
     * 异步响应完成事件代码
     */
    int FINISH = 10003;
}
