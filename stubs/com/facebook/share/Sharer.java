package com.facebook.share;

/** Stand-in for the Facebook SDK's sharer: the result type of a share dialog. */
public interface Sharer {
    /** A share that was posted. */
    final class Result {
    }
}
