package com.sollario.teacher.service;

/**
 * 状态
 */
public interface IConnectionStatusCallback {
    /**
     * 网络状态切换
     * @param isNetWorking 状态
     */
    public void connectionStatusChanged(int isNetWorking, String message);

}
