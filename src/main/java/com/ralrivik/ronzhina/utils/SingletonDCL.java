/*
 * Keeps one process-wide object holding the current channel and the per-channel addresses from the
 * remote config. The object is created lazily on the first getInstance() call, and callers then
 * store and read the two values through plain setters and getters.
 */
package com.ralrivik.ronzhina.utils;

import com.ralrivik.ronzhina.httpbean.DataBean;

/**
 * 保存当前渠道与远程配置中的渠道地址（双重检查锁定单例）
 */
public class SingletonDCL {
    /** 单例实例（线程安全） */
    private static volatile SingletonDCL instance;
    /** 当前渠道，如 360、huawei、xiaomi */
    private String channel;
    /** 远程配置中的 TitleName（各渠道地址） */
    private DataBean.RecordBean.TitleNameBean recordBean;

    private SingletonDCL() {
    }

    /** 获取单例实例（线程安全） */
    public static SingletonDCL getInstance() {
        // The check outside the lock skips locking once the instance exists. The second check
        // inside the lock stops two threads that both saw null from each building an object. The
        // volatile field lets threads on the fast path see a fully built instance.
        if (instance == null) {
            synchronized (SingletonDCL.class) {
                if (instance == null) {
                    instance = new SingletonDCL();
                }
            }
        }
        return instance;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public DataBean.RecordBean.TitleNameBean getRecordBean() {
        return recordBean;
    }

    public void setRecordBean(DataBean.RecordBean.TitleNameBean recordBean) {
        this.recordBean = recordBean;
    }
}
