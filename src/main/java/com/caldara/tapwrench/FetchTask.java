/*
 * Defines the two fetch states whose names serve as broadcast actions for loading progress.
 */
package com.caldara.tapwrench;

public class FetchTask {
    public static enum STATE { COMPLETE, WORKING }
}
