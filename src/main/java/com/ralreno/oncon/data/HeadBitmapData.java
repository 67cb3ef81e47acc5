package com.ralreno.oncon.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralreno.oncon.application.MyApplication;

import java.io.File;

/**
 * The contacts' head pictures kept on the device (files/head/NUMBER.png).
 */
public class HeadBitmapData {

    private static HeadBitmapData instance;

    public static synchronized HeadBitmapData getInstance() {
        if (instance == null) {
            instance = new HeadBitmapData();
        }
        return instance;
    }

    /** The stored head picture of mobile, without asking the server for a newer one; null when none is stored. */
    public Bitmap loadHeadBitmapWithoutCheckUpdate(String mobile) {
        File file = new File(new File(MyApplication.getInstance().getFilesDir(), "head"), mobile + ".png");
        return file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }
}
