package com.quanomex.Quanomex.agora.model;

/**
 * Event fan-out of the video worker thread's engine; the same dispatch as the voice engine's.
 */
public class MyVideoEngineEventHandler extends MyEngineEventHandler {

    public MyVideoEngineEventHandler(EngineConfig config) {
        super(config);
    }
}
