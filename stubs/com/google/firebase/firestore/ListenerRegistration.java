// Stand-in for the Firebase SDK (not served): removes a snapshot listener of the in-memory store.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
