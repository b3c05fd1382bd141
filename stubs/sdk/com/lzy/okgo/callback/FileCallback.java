// Stand-in for OkGo 2.x com.lzy.okgo.callback.FileCallback: saves the response body to
// destFileDir/destFileName (the name defaults to the URL's last path segment).
package com.lzy.okgo.callback;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.Okio;

public abstract class FileCallback extends AbsCallback<File> {
    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertSuccess(Response response) throws Exception {
        try {
            File dir = new File(destFileDir);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create directory " + dir);
            }
            String name = destFileName;
            if (TextUtils.isEmpty(name)) {
                java.util.List<String> segments = response.request().url().pathSegments();
                name = segments.isEmpty() ? "" : segments.get(segments.size() - 1);
                if (name.isEmpty()) {
                    name = "download";
                }
            }
            File file = new File(dir, name);
            ResponseBody body = response.body();
            if (body == null) {
                throw new IOException("empty response body");
            }
            try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                sink.writeAll(body.source());
            }
            return file;
        } finally {
            response.close();
        }
    }
}
