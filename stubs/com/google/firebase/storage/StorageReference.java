/*
 * A small replacement for Firebase Storage: a reference is a path in the local bucket folder.
 */
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class StorageReference {

    private final File object;

    StorageReference(File object) {
        this.object = object;
    }

    public StorageReference child(String path) {
        return new StorageReference(new File(object, path));
    }

    // copies the object into the file; an object that is not there fails the task
    public Task<FileDownloadTask.TaskSnapshot> getFile(File destination) {
        try {
            Files.copy(object.toPath(), destination.toPath());
            return Tasks.forResult(new FileDownloadTask.TaskSnapshot());
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }
}
