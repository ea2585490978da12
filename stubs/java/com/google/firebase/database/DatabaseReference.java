// Stand-in for a Firebase Realtime Database reference: a path into the stand-in's in-process tree;
// writes apply at once, reads answer on the main thread; for runs and tests.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = Collections.unmodifiableList(path);
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(FirebaseDatabase.parsePath(pathString, false));
        return new DatabaseReference(database, childPath);
    }

    /** Replaces the data here; a model object is stored as its fields (through Gson); null removes it. */
    public Task<Void> setValue(Object value) {
        database.write(path, FirebaseDatabase.toTreeValue(value));
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        database.write(path, null);
        return Tasks.forResult(null);
    }

    /** Reads the data here once, on the main thread, after the calls already made. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        if (listener == null) throw new NullPointerException("listener must not be null");
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(new DataSnapshot(database.read(path))));
    }

    @Override
    public String toString() {
        return "/" + String.join("/", path);
    }
}
