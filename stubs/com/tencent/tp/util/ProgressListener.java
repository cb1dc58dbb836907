package com.tencent.tp.util;

/** Stand-in for the TP SDK's download progress listener: bytes done of the total. */
public interface ProgressListener {
    void onProgress(int done, int total);
}
