// Stand-in for the Firebase Realtime Database SDK: an in-memory JSON tree loaded from a file.
// The file is named by the system property shifu.firebaseData (default stubs/firebase-data.json);
// a missing file gives an empty tree. Listeners are called synchronously on the writing thread.
package com.google.firebase.database;

import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private Object root;
    private boolean loaded;
    private final List<Registration> registrations = new ArrayList<>();

    private static final class Registration {
        final String path;
        final ValueEventListener listener;

        Registration(String path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /** For tests: forgets the tree (re-read from the file on next use) and all listeners. */
    public static void reset() {
        synchronized (INSTANCE) {
            INSTANCE.root = null;
            INSTANCE.loaded = false;
            INSTANCE.registrations.clear();
        }
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    private void load() {
        if (loaded) return;
        Path file = Paths.get(System.getProperty("shifu.firebaseData", "stubs/firebase-data.json"));
        if (!Files.exists(file)) {
            loaded = true;
            return;
        }
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            root = Values.fromJson(JsonParser.parseReader(in));
            loaded = true;
        } catch (IOException | RuntimeException e) {
            throw new DatabaseException("Cannot read " + file.toAbsolutePath(), e);
        }
    }

    synchronized Object read(String path) {
        load();
        return Values.at(root, path);
    }

    void write(String path, Object plainValue) {
        List<Registration> affected = new ArrayList<>();
        synchronized (this) {
            load();
            root = Values.with(root, Values.segments(path), 0, plainValue);
            for (Registration r : registrations) {
                if (Values.isPrefix(r.path, path) || Values.isPrefix(path, r.path)) affected.add(r);
            }
        }
        for (Registration r : affected) {
            boolean stillThere;
            synchronized (this) {
                stillThere = registrations.contains(r);
            }
            // Each affected listener is called after every write, even a write that leaves its
            // value unchanged, whereas the Firebase SDK raises value events only when the data
            // actually changes.
            if (stillThere) r.listener.onDataChange(snapshot(r.path));
        }
    }

    DataSnapshot snapshot(String path) {
        return new DataSnapshot(Values.lastSegment(path), read(path));
    }

    synchronized void addListener(String path, ValueEventListener listener) {
        registrations.add(new Registration(path, listener));
    }

    synchronized void removeListener(String path, ValueEventListener listener) {
        registrations.removeIf(r -> r.listener == listener && r.path.equals(path));
    }
}
