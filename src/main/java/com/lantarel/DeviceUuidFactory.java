/*
 * Gives the app one UUID per process, held in a static field after the first constructor call.
 * Sources are tried in order: a "uuid" file in the SD card folder, the "csuuid" preference, a
 * name-based UUID from ANDROID_ID, and then a random UUID. Only the random UUID is saved.
 */
package com.lantarel;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class DeviceUuidFactory {

    /**
     * Set once, then shared by every instance.
     */
    protected static UUID uuid;

    public DeviceUuidFactory(Activity context) {
        // This check skips the lock; the second check inside the lock stops two threads that both
        // saw null from each setting a UUID.
        if( uuid!=null ) return;

        synchronized (DeviceUuidFactory.class) {
            if( uuid != null ) return;

            // 先尝试从SDCard中读取uuid
            String uuidString=this.readUUIDFromFile(context);
            if(uuidString!=null && uuidString.length()>0) {
                // A file's text is handed on only when it parses as a UUID; one that does not falls
                // through to shared preferences.
                uuid=UUID.fromString(uuidString);
            }
            else {
                // 如果读取不到，则尝试从ANDROID_ID中读取
                final String androidId = Settings.System.getString( context.getContentResolver(), Settings.Secure.ANDROID_ID);

                try {
                    // An empty id, or one equal to this literal, is skipped, so the random branch
                    // runs.
                    if (androidId != null && androidId.length() > 0 && !"9774d56d682e549c".equals(androidId)) {
                        uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                    }
                } catch (UnsupportedEncodingException e) {
                }

                // 最后使用随机数生成UUID
                if( uuid == null) {
                    uuid = UUID.randomUUID();
                    this.writeUUIDToFile(uuid.toString());
                }
            }
        }
    }

    private String readUUIDFromFile(Activity context) {
        String path = MyHelper.getSDCardPath("ColoringShow");
        File file = new File(path,"uuid");
        if (file.exists()) {
            try {
                RandomAccessFile raf = new RandomAccessFile(file, "r");
                byte[] buf = new byte[(int) raf.length()];
                raf.readFully(buf);
                raf.close();

                // Text of a 36-character UUID passes; shorter content, and any read or parse
                // error, falls through to the preference.
                if (buf.length > 10) {
                    return UUID.fromString(new String(buf)).toString();
                }
            } catch (Exception e) {
            }
        }

        String sh = MyHelper.readSharedPreferences("csuuid", null);
        if( sh!=null && sh.length()>0 ){
            // Copies the preference value to the file when write-storage permission is granted.
            if( ContextCompat.checkSelfPermission( context, Manifest.permission.WRITE_EXTERNAL_STORAGE )== PackageManager.PERMISSION_GRANTED)
            {
                writeUUIDToFile( sh );
            }
            return sh;
        }

        // Here sh is null or empty, which the constructor treats as nothing found.
        return sh;
    }


    private void writeUUIDToFile(String uuid) {
        // The preference is written first, so it keeps the value even when the file write fails
        // silently.
        MyHelper.writeSharedPreferences("csuuid",uuid);
        File file = new File( MyHelper.getSDCardPath("ColoringShow"), "uuid");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(uuid.getBytes());
        } catch (Exception e) { }
    }

    public UUID getDeviceUuid() {
        return uuid;
    }
}
