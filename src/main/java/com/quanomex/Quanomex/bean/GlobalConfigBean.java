/*
 * Holds the global reservation settings and reads back a cached copy of them. Each static getter
 * reads the object stored under the key "gloabl_config" through S.readObject and casts it. It then
 * returns one nested setting, or 0 when the read gives null. Nothing is kept between calls, so
 * each call performs its own read.
 */
package com.quanomex.Quanomex.bean;

import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.utils.S;

import java.io.Serializable;

public class GlobalConfigBean implements Serializable{

    private DnGlobalConfigBean dnGlobalConfig;

    public DnGlobalConfigBean getDnGlobalConfig() {
        return dnGlobalConfig;
    }

    public void setDnGlobalConfig(DnGlobalConfigBean dnGlobalConfig) {
        this.dnGlobalConfig = dnGlobalConfig;
    }

    public static class DnGlobalConfigBean implements Serializable{
        /**预约开始前多少秒内允许进入房间*/
        private int appoint_into_time;
        /**服务开始时间，多久提示信息*/
        private int rem_msg_after_time;

        public int getAppoint_into_time() {
            return appoint_into_time;
        }

        public void setAppoint_into_time(int appoint_into_time) {
            this.appoint_into_time = appoint_into_time;
        }

        public int getRem_msg_after_time() {
            return rem_msg_after_time;
        }

        public void setRem_msg_after_time(int rem_msg_after_time) {
            this.rem_msg_after_time = rem_msg_after_time;
        }
    }


    /**
     * The value is in seconds; OrderBean.canJoin multiplies it by 1000 before comparing it with a
     * millisecond gap.
     */
    public static int getCacheAppoint_into_time(){
        GlobalConfigBean cacheGlobalConfigBean = (GlobalConfigBean) S.
                readObject(MyApplication.getInstance(), "gloabl_config");
        if(cacheGlobalConfigBean != null){
            return  cacheGlobalConfigBean.getDnGlobalConfig().getAppoint_into_time();
        }
        // A missing cache yields 0, so callers act as if the setting were zero; for canJoin this
        // means entry only once the start time is reached.
        return 0;
    }
    public static int getCacheRem_msg_after_time(){
        GlobalConfigBean cacheGlobalConfigBean = (GlobalConfigBean) S.
                readObject(MyApplication.getInstance(), "gloabl_config");
        if(cacheGlobalConfigBean != null){
            return  cacheGlobalConfigBean.getDnGlobalConfig().getRem_msg_after_time();
        }
        return 0;
    }


}
