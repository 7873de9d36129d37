/*
 * A small replacement for Firebase Storage: a finished download's snapshot.
 */
package com.google.firebase.storage;

public class FileDownloadTask {

    public static class TaskSnapshot {
    }
}
