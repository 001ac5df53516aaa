/*
 * Stand-in for OnCompressListener (top.zibin.luban): the answers of Luban.launch(), all on the
 * main thread: onStart before the work, then onSuccess with the compressed file or onError.
 */
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
