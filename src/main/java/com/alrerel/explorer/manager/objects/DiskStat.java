/*
 * Reports storage facts for the device: the root path of a second external volume, and the free
 * space in decimal gigabytes. The free space is given both for primary external storage and for
 * that second volume. getAvailableSpaceSdInGB builds on getSdCardName and returns 0 when that path
 * is empty or cannot be read.
 */
package com.alrerel.explorer.manager.objects;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.content.ContextCompat;

import java.io.File;

public class DiskStat {



   public static String getSdCardName(Context context) {

       // Slot 0 receives the first volume's root and slot 1 the next one; only slot 1 is ever
       // returned.
       String sdCardPaths[] = new String[]{null,null};

       File[] externalDirs = ContextCompat.getExternalFilesDirs(context, null);
       int index = 0;
       for (File file : externalDirs) {
           if (file != null) {
                String absolutePath = file.getAbsolutePath();
                int androidDataIndex = absolutePath.indexOf("/Android/data/");
                // A path without "/Android/data/" leaves its slot null but still takes up an
                // index. Volumes after the second, such as a USB drive, do not fit the two slots
                // and are passed over.
                if (index < sdCardPaths.length && 0 <= androidDataIndex && androidDataIndex <=absolutePath.length()) {
                    // For example, /storage/card/Android/data/app/files yields /storage/card.
                    String sdCardPath = absolutePath.substring(0, androidDataIndex);
                    sdCardPaths[index] = sdCardPath;

                }
                index++;
           }
       }

       if (sdCardPaths[1] !=null) {
           return sdCardPaths[1];
       }

       // An empty string means no second volume root was found.
       return "";
   }

    public static float getAvailableSpaceInGB() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Casting to float before multiplying keeps the product of block count and block size from
        // overflowing int.
        float availableSpaceInBytes = (float) stat.getAvailableBlocks() * stat.getBlockSize();
        // The result is divided by one billion, so 2,500,000,000 free bytes gives 2.5.
        return availableSpaceInBytes/1000000000L;
    }


    public static float getAvailableSpaceSdInGB(Context context) {
        try {
            // An empty path makes the StatFs constructor throw, which falls into the catch, so the
            // method returns 0.
            StatFs stat = new StatFs(getSdCardName(context));
            float availableSpaceInBytes = (float) stat.getAvailableBlocks() * stat.getBlockSize();
            return availableSpaceInBytes/1E09F;


        } catch (Exception e) {
            e.printStackTrace();
        }


        return 0;


    }



}
