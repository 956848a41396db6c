// Stand-in for Fetch2's download priority.
package com.tonyodev.fetch2;

public enum Priority {
    NORMAL
}
