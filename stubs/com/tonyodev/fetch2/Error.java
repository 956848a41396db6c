// Stand-in for Fetch2's error: why a download failed.
package com.tonyodev.fetch2;

public class Error {
    final Throwable throwable;

    Error(Throwable throwable) {
        this.throwable = throwable;
    }
}
