/*
 * Gives short access to the Agora RtcEngine, its WorkerThread, the engine config and the event
 * handler. Each is looked up again on every call through the application's worker thread, so
 * results follow whatever that thread holds at the time.
 */
package com.quanomex.Quanomex.agora.manager;

import com.quanomex.Quanomex.MyApplication;
import com.quanomex.Quanomex.agora.model.EngineConfig;
import com.quanomex.Quanomex.agora.model.MyEngineEventHandler;
import com.quanomex.Quanomex.agora.model.WorkerThread;

import io.agora.rtc.RtcEngine;

public class VoiceChatHelper {


    private MyApplication mContext;




    public VoiceChatHelper(MyApplication mContext){
        this.mContext=mContext;


    }



    /**
     * Goes through the same worker thread that worker(), config() and event() use.
     */
    public RtcEngine rtcEngine() {
        return mContext.getWorkerThread().getRtcEngine();
    }




    public final void showLongToast(String msg) {

    }


    /**
     * access worker thread
     */
    public final WorkerThread worker() {
        return mContext.getWorkerThread();
    }

    /**
     * access config
     */
    public final EngineConfig config() {
        return mContext.getWorkerThread().getEngineConfig();
    }

    /**
     * access event handler
     */
    public final MyEngineEventHandler event() {
        return mContext.getWorkerThread().eventHandler();
    }
}
