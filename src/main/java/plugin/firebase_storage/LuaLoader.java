package plugin.firebase_storage;

import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageException;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.ModuleFunction;

import plugin.tpnlibrarybase.LuaCallback;

/**
 * Class used to host all plugin functions provided for Lua.
 * This class also runs the plugin's logic specified in this file.
 */
public class LuaLoader implements JavaFunction {

    /**
     * storageRef stays null until init runs, so init must come before save, load, delete and the
     * size checks.
     */
    private FirebaseStorage storage;
    private StorageReference storageRef;

    private final int maxUploadAttempts;
    private final String filePathSufix;
    private final String metadataFileSizeName;

    public LuaLoader() {
        this.storage = FirebaseStorage.getInstance();
        // With attempts counted from 0, a limit of 10 allows the first try plus 10 retries, 11
        // requests in all.
        this.maxUploadAttempts = 10;
        this.filePathSufix = "_temp";
        this.metadataFileSizeName = "fileRealSize"; 
    }

    /** FUNCTION REGISTER */

    /**
     * Called when this plugin is being loaded via the Lua require() function.
     *
     * @param L Reference to the Lua state that the Lua require() function was called in.
     * @return Returns the number of values that the Lua require() function will return.
     */
    @Override
    @Keep
    public int invoke(LuaState L) {
        // Register this plugin into Lua with the following functions.
        return L.pushModuleTable(new ModuleFunction[] {
            new ModuleFunction("init", new JavaFunction() {
                @Override
                public int invoke(LuaState L) {
                    return init(L);
                }
            }),
            new ModuleFunction("save", new JavaFunction() {
                @Override
                public int invoke(LuaState L) {
                    return save(L);
                }
            }),
            new ModuleFunction("saveUsingCloudFunctions", new JavaFunction() {
                @Override
                public int invoke(LuaState L) {
                    return saveUsingCloudFunctions(L);
                }
            }),
            new ModuleFunction("load", new JavaFunction() {
                @Override
                public int invoke(LuaState L) {
                    return load(L);
                }
            }),
            new ModuleFunction("delete", new JavaFunction() {
                @Override
                public int invoke(LuaState L) {
                    return delete(L);
                }
            }),
            new ModuleFunction("check_file_size", new JavaFunction() {
                @Override
                public int invoke(LuaState L) {
                    return checkFileSize(L);
                }
            })
        });
    }

    /** Listeners */

    private class OnOperationFailureListener implements OnFailureListener 
    {
        LuaCallback callback;
        OnOperationFailureListener(LuaCallback callback)
        {
            this.callback = callback;
        }

        @Override
        public void onFailure(@NonNull Exception exception) 
        {
            Log.d("TPFirebaseStorage", "Operation failed", exception);
            // On failure the callback gets false and the exception's localized message as its
            // second argument.
            luaCallback(callback, false, exception.getLocalizedMessage());
        }
    }

    private class OnOperationSuccessListener implements OnSuccessListener<UploadTask.TaskSnapshot>
    {
        int attempt;
        LuaCallback callback;

        OnOperationSuccessListener(LuaCallback callback, int attempt) 
        {
            this.attempt = attempt;
            this.callback = callback;
        }

        @Override
        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) 
        {
            Log.d("TPFirebaseStorage", "Upload succeeded on attempt #" + this.attempt);
            luaCallback(this.callback, true);
        }
    }

    private class OnUpdateFailureListener implements OnFailureListener 
    {
        String path;
        byte[] file;
        int attempt;
        LuaCallback callback;

        OnUpdateFailureListener(String path, LuaCallback callback, byte[] file, int attempt) 
        {
            this.path = path;
            this.file = file;
            this.attempt = attempt;
            this.callback = callback;
        }

        @Override
        public void onFailure(@NonNull Exception exception) 
        {
            Log.d("TPFirebaseStorage", "Operation failed on attempt #" + this.attempt, exception);
            // The counter is incremented before the comparison. Attempt 0 fails and becomes 1, and
            // so on, until attempt 10 fails, becomes 11 and exceeds the limit, which reports the
            // last error.
            if(++this.attempt > maxUploadAttempts) 
            {
                Log.d("TPFirebaseStorage", "Max upload attempt reached: " + this.attempt);
                luaCallback(this.callback, false, exception.getLocalizedMessage());
            } 
            else 
            {
                // Each retry builds new listeners with the updated count. It reuses the same byte
                // array, so the stored size stays the same.
                uploadFile(this.path, this.callback, this.file, this.attempt);
            }
        }
    }

    private class OnCheckSizeFailureListener implements OnFailureListener 
    {
        String path;
        long fileSize;
        int attempt;
        LuaCallback callback;

        OnCheckSizeFailureListener(String path, LuaCallback callback, long fileSize, int attempt) 
        {
            this.path = path;
            this.fileSize = fileSize;
            this.attempt = attempt;
            this.callback = callback;
        }

        @Override
        public void onFailure(@NonNull Exception exception) 
        {
            Log.d("TPFirebaseStorage", "Operation failed on attempt #" + this.attempt, exception);
            // This uses the same counting as uploads: the check starting at 0 makes at most 11
            // metadata requests before it gives up.
            if(++this.attempt > maxUploadAttempts) 
            {
                Log.d("TPFirebaseStorage", "Max checksize attempt reached: " + this.attempt);
                luaCallback(this.callback, false, exception.getLocalizedMessage());
            } 
            else 
            {
                int errorCode = ((StorageException) exception).getHttpResultCode();
                // Only a 404 is retried. Any other HTTP code ends the check at once with the error
                // message.
                if(errorCode != 404) 
                {
                    luaCallback(this.callback, false, exception.getLocalizedMessage());
                } 
                else 
                {
                    // The file may not exist yet; wait and check again.
                    try 
                    {
                        // Each retry waits 100 ms first. With 10 retries at most, that adds about
                        // 1 s of waiting on top of the request times.
                        Thread.sleep(100);
                    } 
                    catch (InterruptedException e) 
                    {
                        // An interruption only prints the stack trace, and the retry still goes
                        // ahead.
                        e.printStackTrace();
                    }
                    checkSize(this.fileSize, this.path, this.callback, this.attempt);
                }
            }
        }
    }

    /** FUNCTIONS HELPERS */

    private void uploadFile(String path, LuaCallback callback, byte[] file, int attempt) // SaveUsingCloudFunctions
    {
        // The byte count is stored as a decimal string; for example, a 1024-byte array gives
        // "1024".
        String fileRealSize = String.valueOf(file.length);

        StorageMetadata metadata = new StorageMetadata.Builder()
                .setCustomMetadata(metadataFileSizeName, fileRealSize)
                .build();
        // For saveUsingCloudFunctions, the path here already ends in the "_temp" suffix.
        UploadTask task = storageRef.child(path).putBytes(file, metadata);

        task.addOnSuccessListener(new OnOperationSuccessListener(callback, attempt))
            .addOnFailureListener(new OnUpdateFailureListener(path, callback, file, attempt));
    }

    private void checkSize(long fileSize, String path, LuaCallback callback, int attempt) {

        storageRef.child(path)
            .getMetadata()
            .addOnSuccessListener(new OnSuccessListener<StorageMetadata>() 
            {
                @Override
                public void onSuccess(StorageMetadata metadata) 
                {
                    long remoteFileSize = metadata.getSizeBytes();
                    // A size mismatch is reported at once without retrying. Only a failed metadata
                    // request goes into the retry path.
                    if (remoteFileSize == fileSize) 
                    {
                        Log.d("TPFirebaseStorage", "Local and remote file size are equals!");
                        luaCallback(callback, true);
                    } 
                    else 
                    {
                        Log.d("TPFirebaseStorage", String.format("Local file size: %d is not equals to remote file size: %d!", fileSize, remoteFileSize));
                        luaCallback(callback, false, "File size is not equals.");
                    }
                }
            })
            .addOnFailureListener(new OnCheckSizeFailureListener(path, callback, fileSize, attempt));
    }

    
    /**
     * These overloads fix the callback's shape: (verdict), (verdict, message) or (verdict, bytes).
     */
    private void luaCallback(final LuaCallback callback, final boolean verdict) {
        callback.invokeWith(verdict);
    }

    private void luaCallback(final LuaCallback callback, final boolean verdict, final String message) {
        callback.invokeWith(verdict, message);
    }

    private void luaCallback(final LuaCallback callback, final boolean verdict, final byte[] file) {
        callback.invokeWith(verdict, file);
    }

    /** PLUGIN FUNCTIONS */

    /**
     * @param init()
     *  Creates the storage reference for the default app's storage bucket.
     * @example
     *  local storage = require('plugin.firebase_storage')
     *  storage.init()
     *
     *  @return (nil)
     */
    private int init(LuaState L) {
        String storageBucket = FirebaseApp.getInstance().getOptions().getStorageBucket();
        this.storageRef = storage.getReferenceFromUrl("gs://" + storageBucket);
        return 0;
    }

    /**
     * @param save(path, content, callback)
     *  Uploads a byte array to the reference's full path.
     * @param path (string)
     *  The path for where to upload the data.
     * @param content (string)
     *  The data to upload.
     * @param callback (function)
     *  The callback function to invoke when the upload completes,
     *  with whether it succeeded and, on failure, the error message.
     * @example
     *  local json = require('json')
     *  local content = json.encode({ hello = 'world' })
     *  storage.save('test', content, callback)
     *
     * @return (nil)
     */
    private int save(LuaState L) {
        String path = L.checkString(1);
        byte[] bytes = L.checkBytes(2);
        final LuaCallback callback = LuaCallback.fromLua(L, 3);

        // This plain save adds no metadata, suffix or retries. A single failure goes straight to
        // the callback.
        UploadTask task = storageRef.child(path).putBytes(bytes);
        Log.d("TPFirebaseStorage", "Started saving - File: " + path);

        task.addOnFailureListener(new OnOperationFailureListener(callback)).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() 
        {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) 
            {
                Log.d("TPFirebaseStorage", "Saving succeeded");
                luaCallback(callback, true);
            }
        });
        return 0;
    }

    /**
     * @param saveUsingCloudFunctions(path, content, callback)
     *  Uploads the data to the path with the "_temp" suffix, storing the real size
     *  in the metadata and retrying on failure.
     *
     * Parameter(s): Same parameters of save(path, content, callback)
     * @return (nil)
     */
    private int saveUsingCloudFunctions(LuaState L) {
        // The suffix is appended to the caller's path; for example, "slot1" is uploaded as
        // "slot1_temp".
        String path = L.checkString(1) + this.filePathSufix;
        byte[] bytes = L.checkBytes(2);
        final LuaCallback callback = LuaCallback.fromLua(L, 3);

        Log.d("TPFirebaseStorage", "Started saving - File: " + path);
        this.uploadFile(path, callback, bytes, 0);
        return 0;
    }

    /**
     * @param load(path, callback)
     *  Downloads the data at the reference's full path from Firebase.
     * @param path (string)
     *  The path for where to find the data.
     * @param callback (function)
     *  The callback function to invoke when the loading completes,
     *  with whether it succeeded and the data or the error message.
     * @example
     *  storage.load('test', callback)
     *
     * @return (nil)
     */
    private int load(LuaState L) {
        final String path = L.checkString(1);
        final LuaCallback callback = LuaCallback.fromLua(L, 2);

        final StorageReference pathReference = storageRef.child(path);

        pathReference.getMetadata()
            .addOnSuccessListener(new OnSuccessListener<StorageMetadata>() 
            {
                @Override
                public void onSuccess(StorageMetadata metadata) 
                {
                    // getBytes fails for objects larger than the limit. Doubling it lets the
                    // download succeed even if the object grew up to twice its size between the
                    // two requests. For example, a 500-byte object allows up to 1000 bytes.
                    long doubledSize = metadata.getSizeBytes() * 2;
                    pathReference.getBytes(doubledSize)
                            .addOnSuccessListener(new OnSuccessListener<byte[]>() 
                            {
                                @Override
                                public void onSuccess(byte[] bytes) 
                                {
                                    // The whole content is logged, decoded with the platform's
                                    // default charset.
                                    Log.d("TPFirebaseStorage", "Load started - " + new String(bytes));
                                    luaCallback(callback, true, bytes);
                                }
                            })
                            .addOnFailureListener(new OnOperationFailureListener(callback));
                }
            })
            .addOnFailureListener(new OnOperationFailureListener(callback));
        return 0;
    }

    /**
     * @param delete(path, callback)
     *  Deletes the object at the path in Firebase Storage.
     * @param path (string)
     *  The path for where to delete the data.
     * @param callback (function)
     *  The callback function to invoke when the deleting completes,
     *  with whether it succeeded and, on failure, the error message.
     * @example
     *  storage.delete('test', callback)
     *
     * @return (nil)
     */
    private int delete(LuaState L) {
        final String path = L.checkString(1);
        final LuaCallback callback = LuaCallback.fromLua(L, 2);

        StorageReference childToDelete = storageRef.child(path);

        Log.d("TPFirebaseStorage", "Deleting Save");
        childToDelete.delete()
            .addOnSuccessListener(new OnSuccessListener<Void>() 
            {
                @Override
                public void onSuccess(Void param) 
                {
                    Log.d("TPFirebaseStorage", "File " + path + " deleted.");
                    luaCallback(callback, true);
                }
            })
            .addOnFailureListener(new OnOperationFailureListener(callback));
        return 0;
    }

    /**
     * @param check_file_size(path, content, callback)
     *  Checks if the local file size is equals to remote file size,
     *  retrying while the remote file is not found.
     *
     * @param path (string)
     *  The path for where the remote file is saved.
     * @param content (string)
     *  The local data to compare.
     * @param callback (function)
     *  The callback function to invoke when the check completes,
     *  with whether the sizes match and, otherwise, the error message.
     * @example
     *  storage.check_file_size('test', content, callback)
     *
     * @return (nil)
     */
    private int checkFileSize(LuaState L) {
        String path = L.checkString(1);
        byte[] file = L.checkBytes(2);
        LuaCallback callback = LuaCallback.fromLua(L, 3);

        // The local size is the byte count of the content argument, and it is compared with the
        // remote object's size in bytes.
        long fileSize = file.length;
        Log.d("TPFirebaseStorage", String.format("Checking remote file %s with local file size: %d", path, fileSize));

        // The attempt count starts at 0, the same as for uploads.
        this.checkSize(fileSize, path, callback, 0);
        return 0;
    }
}
