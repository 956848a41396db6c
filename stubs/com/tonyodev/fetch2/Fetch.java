// Stand-in for Fetch2, which is not served: a small downloader that fetches each request's URL
// into its file through OkHttp, on background threads, at most the configured number at once.
package com.tonyodev.fetch2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Response;

public interface Fetch {
    void enqueue(Request request, Func<Request> onDownloaded, Func<Error> onError);

    class Impl implements Fetch {
        private static final OkHttpClient client = new OkHttpClient();
        private final ThreadPoolExecutor executor;

        private Impl(FetchConfiguration configuration) {
            executor = new ThreadPoolExecutor(configuration.concurrentLimit, configuration.concurrentLimit,
                    1, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
            executor.allowCoreThreadTimeOut(true);
        }

        public static Fetch getInstance(FetchConfiguration configuration) {
            return new Impl(configuration);
        }

        @Override
        public void enqueue(Request request, Func<Request> onDownloaded, Func<Error> onError) {
            executor.execute(() -> {
                try {
                    download(request);
                    // Unlike Fetch2, whose enqueue callbacks report only that the request was
                    // queued and run on the main thread, these run on a pool thread after the
                    // whole file is written or has failed.
                    onDownloaded.call(request);
                } catch (IOException e) {
                    onError.call(new Error());
                }
            });
        }

        private static void download(Request request) throws IOException {
            okhttp3.Request get = new okhttp3.Request.Builder().url(request.getUrl()).build();
            try (Response response = client.newCall(get).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code() + " for " + request.getUrl());
                }
                File part = new File(request.getFile() + ".part");
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                    in.transferTo(out);
                }
                if (!part.renameTo(new File(request.getFile()))) {
                    throw new IOException("Can't write " + request.getFile());
                }
            }
        }
    }
}
