// Stand-in for the Firebase SDK (not served): the result of FirebaseAuth.signInAnonymously(); the
// user is read back through FirebaseAuth.getCurrentUser().
package com.google.firebase.auth;

public class AuthResult {
}
