// Stand-in for Fetch2's error: a download that failed.
package com.tonyodev.fetch2;

/**
 * Carries no reason, unlike Fetch2's Error enum.
 */
public class Error {
}
