// Stand-in for the Firebase SDK (not served): holds the snapshot type of an upload; putFile hands
// back a real play-services Task of it.
package com.google.firebase.storage;

public class UploadTask {
    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }
}
