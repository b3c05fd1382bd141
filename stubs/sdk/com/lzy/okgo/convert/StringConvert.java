// Stand-in for OkGo 2.x com.lzy.okgo.convert.StringConvert: reads the whole body as a String.
package com.lzy.okgo.convert;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class StringConvert {
    public static StringConvert create() {
        return new StringConvert();
    }

    public String convertSuccess(Response response) throws Exception {
        ResponseBody body = response.body();
        return body == null ? null : body.string();
    }
}
