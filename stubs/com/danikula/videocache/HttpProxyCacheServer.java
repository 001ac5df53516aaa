/*
 * Stand-in for AndroidVideoCache (com.danikula.videocache), which no registry serves. Instead of a
 * local proxy it keeps each video that it is asked for in the app's cache folder: a video already
 * kept plays from there, any other plays from its URL while it is fetched for the next time.
 */
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class HttpProxyCacheServer {
    private final File dir;
    private final Set<String> fetching = ConcurrentHashMap.newKeySet();

    public HttpProxyCacheServer(Context context) {
        dir = new File(context.getCacheDir(), "video-cache");
        dir.mkdirs();
    }

    public String getProxyUrl(final String url) {
        final File file = new File(dir, Integer.toHexString(url.hashCode()));
        if (file.isFile()) {
            return Uri.fromFile(file).toString();
        }
        if (url.startsWith("http") && fetching.add(url)) {
            new Thread(() -> {
                File part = new File(dir, file.getName() + ".part");
                try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(part)) {
                    in.transferTo(out);
                } catch (Exception e) {
                    part.delete();
                    return;
                } finally {
                    fetching.remove(url);
                }
                part.renameTo(file);
            }).start();
        }
        return url;
    }
}
