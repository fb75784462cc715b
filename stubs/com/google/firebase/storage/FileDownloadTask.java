// Stand-in for the Firebase SDK (not served): holds the snapshot type of a download; getFile hands
// back a real play-services Task of it.
package com.google.firebase.storage;

public class FileDownloadTask {
    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }
}
