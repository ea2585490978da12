// Stand-in for Firebase Realtime Database's value listener (callbacks run on the main thread); for runs and tests.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
