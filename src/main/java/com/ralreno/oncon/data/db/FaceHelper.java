package com.ralreno.oncon.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.GifFaceData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's animated faces, one database per user. The face list of the server is JSON:
 * {"classes": [{"name": class name, "faces": [{"image_name": ..., "url": ...}]}]}.
 */
public class FaceHelper extends SQLiteOpenHelper {

    private static final Map<String, FaceHelper> helpers = new HashMap<>();

    public final SQLiteDatabase db;

    public static synchronized FaceHelper getInstance(String username) {
        FaceHelper helper = helpers.get(username);
        if (helper == null) {
            helper = new FaceHelper(MyApplication.getInstance(), username);
            helpers.put(username, helper);
        }
        return helper;
    }

    private FaceHelper(Context context, String username) {
        super(context, "face_" + username + ".db", null, 1);
        db = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE face (class_name TEXT, image_name TEXT, url TEXT, PRIMARY KEY (class_name, image_name))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Stores the faces of every class the database does not hold yet and returns them. */
    public static ArrayList<GifFaceData> parseFaceJsonAddNewClass(String json, SQLiteDatabase db) {
        Set<String> known = new HashSet<>();
        try (Cursor c = db.rawQuery("SELECT DISTINCT class_name FROM face", null)) {
            while (c.moveToNext()) {
                known.add(c.getString(0));
            }
        }
        ArrayList<GifFaceData> added = new ArrayList<>();
        for (GifFaceData face : parse(json, null, null)) {
            if (!known.contains(face.className) && store(db, face)) {
                added.add(face);
            }
        }
        return added;
    }

    /** Stores the faces of the class subClassName and returns them all. */
    public static ArrayList<GifFaceData> parseFaceJsonFromNet(String json, SQLiteDatabase db, String subClassName) {
        ArrayList<GifFaceData> faces = parse(json, subClassName, null);
        for (GifFaceData face : faces) {
            store(db, face);
        }
        return faces;
    }

    /** Stores and returns the face named imageName, or null when the list has none. */
    public static GifFaceData parseFaceJsonFromNetToimage_name(String json, SQLiteDatabase db, String imageName) {
        ArrayList<GifFaceData> faces = parse(json, null, imageName);
        if (faces.isEmpty()) {
            return null;
        }
        store(db, faces.get(0));
        return faces.get(0);
    }

    /** The faces of the JSON, only those of one class or of one image name when given. */
    private static ArrayList<GifFaceData> parse(String json, String className, String imageName) {
        ArrayList<GifFaceData> faces = new ArrayList<>();
        try {
            JSONArray classes = new JSONObject(json).getJSONArray("classes");
            for (int i = 0; i < classes.length(); i++) {
                JSONObject group = classes.getJSONObject(i);
                String name = group.getString("name");
                if (className != null && !className.equals(name)) {
                    continue;
                }
                JSONArray list = group.getJSONArray("faces");
                for (int j = 0; j < list.length(); j++) {
                    GifFaceData face = new GifFaceData();
                    face.className = name;
                    face.imageName = list.getJSONObject(j).getString("image_name");
                    face.url = list.getJSONObject(j).optString("url");
                    if (imageName == null || imageName.equals(face.imageName)) {
                        faces.add(face);
                    }
                }
            }
        } catch (Exception e) {
            Log.error(e);
        }
        return faces;
    }

    /** Inserts the face unless it is stored; true when it was new. */
    private static boolean store(SQLiteDatabase db, GifFaceData face) {
        ContentValues values = new ContentValues();
        values.put("class_name", face.className);
        values.put("image_name", face.imageName);
        values.put("url", face.url);
        return db.insertWithOnConflict("face", null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1;
    }
}
