// Stand-in for Fetch2's network type of a download.
package com.tonyodev.fetch2;

public enum NetworkType {
    ALL
}
