// Stand-in for OkGo 2.x com.lzy.okgo.request.PostRequest: posts a JSON body (upJson), or else the
// params: a multipart form when a file is among them, otherwise a url-encoded form.
package com.lzy.okgo.request;

import java.io.File;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostRequest extends BaseRequest<PostRequest> {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private String json;
    private final Map<String, File> files = new LinkedHashMap<>();
    private final Map<String, String> fields = new LinkedHashMap<>();

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest upJson(String json) {
        this.json = json;
        return this;
    }

    public PostRequest params(String key, String value) {
        fields.put(key, value);
        return this;
    }

    public PostRequest params(String key, File file) {
        files.put(key, file);
        return this;
    }

    @Override
    protected Request buildRequest() {
        RequestBody body;
        if (json != null) {
            body = RequestBody.create(JSON, json);
        } else if (!files.isEmpty()) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : fields.entrySet()) {
                multipart.addFormDataPart(e.getKey(), e.getValue());
            }
            for (Map.Entry<String, File> e : files.entrySet()) {
                File f = e.getValue();
                String type = URLConnection.guessContentTypeFromName(f.getName());
                MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
                multipart.addFormDataPart(e.getKey(), f.getName(), RequestBody.create(mediaType, f));
            }
            body = multipart.build();
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : fields.entrySet()) {
                form.add(e.getKey(), e.getValue());
            }
            body = form.build();
        }
        return new Request.Builder().url(url).headers(headers.build()).post(body).build();
    }
}
