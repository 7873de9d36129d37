/*
 * A small replacement for Firebase Storage: the bucket is a local folder, named by the system
 * property firebase.storage.bucket ("bucket" in the working folder when it is not set).
 */
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {

    public static final String BUCKET_PROPERTY = "firebase.storage.bucket";

    public static FirebaseStorage getInstance() {
        return new FirebaseStorage();
    }

    public StorageReference getReference() {
        return new StorageReference(new File(System.getProperty(BUCKET_PROPERTY, "bucket")));
    }
}
