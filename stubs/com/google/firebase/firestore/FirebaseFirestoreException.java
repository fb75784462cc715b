// Stand-in for the Firebase SDK (not served): an error of the in-memory store (e.g. updating a
// document that does not exist).
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
    public FirebaseFirestoreException(String message) {
        super(message);
    }
}
