package com.zennotec.android.commons.http;

/**
 * SUCCESS is 1 and FAILED 0. loadApi also posts BaseEventCode.FINISH onto the same bus.
 */
public interface ApiResultCode {
    /**
     * 成功结果
     */
    int SUCCESS = 1;
    
    /**
     * 错误结果
     */
    int FAILED = 0;
    
    /**
     * 登录错误
     */
    int LOGIN_FAILED = 10001;

    /**
     * 登录用户名或密码错误
     */
    int LOGIN_INPUT_ERROR = 10002;

    /**
     * 没有权限，登陆错误信息基于后端定制
     */
    int NO_PERMISSION = 10010;
    
    /**
     * 会话过期，需要重新登录
     */
    int LOSE_SESSION = 10020;
    
    /**
     * 服务端错误
     */
    int SERVER_ERROR = 10101;
    
    /**
     * 网络错误
     */
    int NETWORK_ERROR = 10102;

}
