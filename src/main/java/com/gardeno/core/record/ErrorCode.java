package com.gardeno.core.record;

import com.gardeno.lplib.R;

/**
 * Result codes of RecordUtil.record and the recorders, and their messages.
 */
public class ErrorCode {
    public static final int SUCCESS = 1000;
    /** The recorder could not start (no writable storage, or the device refused). */
    public static final int E_START_FAILED = 1001;
    public static final int E_STATE_RECODING = 1002;
    public static final int E_UNKOWN = 1003;
    /** The record permission was missing and has just been requested. */
    public static final int E_NO_PERMISSION = 1004;

    /**
     * The string resource describing code, or 0 when the recording started.
     */
    public static int getErrorInfo(int code) {
        switch (code) {
            case SUCCESS:
                return 0;
            case E_START_FAILED:
                return R.string.record_error_start_failed;
            case E_STATE_RECODING:
                return R.string.record_error_recording;
            case E_NO_PERMISSION:
                return R.string.record_error_no_permission;
            default:
                return R.string.record_error_unknown;
        }
    }
}
