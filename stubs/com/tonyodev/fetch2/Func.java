// Stand-in for Fetch2's callback type.
package com.tonyodev.fetch2;

public interface Func<T> {
    void call(T result);
}
