/*
 * Application subclass that initializes OneSignal and Firebase at launch and then acts as a static
 * facade over one private preferences file named settings. onCreate must run before any static
 * accessor, because preferences and preferencesEditor stay null until then. Simple settings are
 * single keys with defaults applied on read. The excluded folders and the recent and favorite
 * image lists are stored as Gson JSON strings. Each change reads the whole list, edits it in
 * memory and writes it back with commit, and an empty string reads back as an empty list.
 */
package com.fennolor.gallery.utils;

import android.content.SharedPreferences;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.fennolor.gallery.model.GalleryImage;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AppController extends MultiDexApplication {
    /**
     * Neither screen size field is assigned in this class; while screenWidth is 0, scaleToScreen
     * returns 0.
     */
    public static int screenHeight;
    public static int screenWidth;
    static SharedPreferences preferences;
    static SharedPreferences.Editor preferencesEditor;
    /**
     * Assigned in onCreate; until then getInstance returns null.
     */
    private static AppController instance;
    private String oneSignalAppId;

    public AppController() {
        oneSignalAppId = "YOUR_ONESIGNAL_APP_ID";
    }

    /**
     * There is no duplicate check, so adding a folder twice stores it twice, and
     * removeExcludedFolder must then be called once per copy.
     */
    public static void addExcludedFolder(String s) {
        ArrayList<String> arrayList = getExcludedFolders();
        arrayList.add(s);
        String s2 = new Gson().toJson(arrayList, new com.google.gson.reflect.TypeToken<ArrayList<String>>() {
        }.getType());
        if (s2 == null) {
            s2 = "";
        }
        preferencesEditor.putString("excluded", s2).commit();
    }

    /**
     * Drops an earlier entry with the same bucket id and trims entries starting at the front while
     * more than 50 remain. It then appends the new image and saves the whole list. Any exception
     * is swallowed, which leaves the stored list unchanged.
     */
    public static void addImageToRecent(GalleryImage galleryImage) {
        try {
            ArrayList<GalleryImage> arrayList = getRecentImages();
            try {
                // Only one match is removed, searching from the newest end, so older entries with
                // the same bucket id can stay.
                removeImageFromList(arrayList, galleryImage.getBucketId());
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            if (arrayList.size() > 50) {
                Log.d("AppController", "addImageInRecent: > 50");
                for (int i = 0; i < arrayList.size(); i++) {
                    if (arrayList.size() <= 50) {
                        break;
                    }
                    arrayList.remove(i);
                }
            } else {
                Log.d("AppController", "addImageInRecent: < 80 : " + arrayList.size());
            }
            if (arrayList == null) {
                arrayList = new ArrayList<GalleryImage>();
            }
            // The newest image goes last, so the stored list runs from oldest to newest.
            arrayList.add(galleryImage);
            String s = new Gson().toJson(arrayList, new com.google.gson.reflect.TypeToken<ArrayList<GalleryImage>>() {
            }.getType());
            if (s == null) {
                s = "";
            }
            preferencesEditor.putString("recentImages", s).commit();
        } catch (Exception ignored) {
        }
    }

    /**
     * Clearing writes an empty string rather than deleting the key, and getFavImages reads that
     * back as an empty list.
     */
    public static void clearFavImages() {
        preferencesEditor.putString("favImages", "").commit();
    }

    public static void clearRecentImages() {
        preferencesEditor.putString("recentImages", "").commit();
    }

    public static String getAdsData1() {
        return preferences.getString("adsData1", "");
    }

    public static String getAdsData2() {
        return preferences.getString("adsData2", "");
    }

    /**
     * Both grid column counts default to 3 when they were never set.
     */
    public static int getAlbumGrid() {
        return preferences.getInt("album_grid", 3);
    }

    /**
     * The default here is null, unlike the other string settings, so callers can tell that no
     * document URI was ever saved.
     */
    public static String getDocumentUri() {
        return preferences.getString("pref_document_uri", null);
    }

    /**
     * Returns a new, editable list on every call; a missing or empty value comes back as an empty
     * list, never null.
     */
    public static ArrayList<String> getExcludedFolders() {
        String string = preferences.getString("excluded", "");
        ArrayList<String> excludeArray = null;
        if (string != null) {
            if (!string.equalsIgnoreCase("")) {
                excludeArray = new Gson().fromJson(string, new com.google.gson.reflect.TypeToken<ArrayList<String>>() {
                }.getType());
            }
        }
        if (excludeArray == null) {
            excludeArray = new ArrayList<String>();
        }
        return excludeArray;
    }

    /**
     * Registers DateDeserializer, so dateTaken strings are parsed with its fixed English pattern
     * and an unparseable date becomes null. Malformed JSON is not caught here and reaches the
     * caller.
     */
    public static ArrayList<GalleryImage> getFavImages() {
        String string = preferences.getString("favImages", "");
        ArrayList<GalleryImage> arrayList = null;
        if (string != null) {
            if (!string.equalsIgnoreCase("")) {
                GsonBuilder builder = new GsonBuilder();
                builder.registerTypeAdapter(Date.class, new DateDeserializer());
                arrayList = builder.create().fromJson(string, new com.google.gson.reflect.TypeToken<ArrayList<GalleryImage>>() {
                }.getType());
            }
        }
        if (arrayList == null) {
            arrayList = new ArrayList<GalleryImage>();
        }
        return arrayList;
    }

    public static synchronized AppController getInstance() {
        synchronized (AppController.class) {
            return instance;
        }
    }

    public static int getMediaGrid() {
        return preferences.getInt("media_grid", 3);
    }

    public static String getTxtPassword() {
        return preferences.getString("txt_password", "");
    }

    public static String getFilterPhotos() {
        return preferences.getString("pref_filter_photos", "all");
    }

    /**
     * Sorting defaults to date in descending order, and the photo filter defaults to all.
     */
    public static String getSortPhotosAscDesc() {
        return preferences.getString("pref_sort_photos_asc_desc", "desc");
    }

    public static String getSortPhotos() {
        return preferences.getString("pref_sort_photos", "date");
    }

    /**
     * Uses plain Gson with no date adapter and catches parse failures, so malformed stored data
     * yields an empty list instead of an exception.
     */
    public static ArrayList<GalleryImage> getRecentImages() {
        String string = preferences.getString("recentImages", "");
        ArrayList<GalleryImage> arrayList = null;
        if (string != null) {
            if (!string.equalsIgnoreCase("")) {
                Gson gson = new Gson();
                TypeToken<ArrayList<GalleryImage>> typeToken = new TypeToken<ArrayList<GalleryImage>>() {
                };
                try {
                    arrayList = gson.fromJson(string, typeToken.getType());
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        if (arrayList == null) {
            arrayList = new ArrayList<GalleryImage>();
        }
        return arrayList;
    }

    public static int getSlideshowEffect() {
        return preferences.getInt("slideshow_effect", 0);
    }

    public static int getSlideShowTime() {
        return preferences.getInt("slideShowTime", 3000);
    }

    /**
     * Walks from the last index down and removes only the first case-insensitive bucket id match
     * it meets; exceptions are printed and stay inside the method.
     */
    private static void removeImageFromList(ArrayList<GalleryImage> arrayList, String str) throws JSONException {
        try {
            for (int i = arrayList.size() - 1; i >= 0; ) {
                if (arrayList.get(i).getBucketId().equalsIgnoreCase(str)) {
                    arrayList.remove(i);
                    break;
                } else {
                    i += -1;
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * ArrayList.remove(Object) drops only the first equal entry. A name that is not present leaves
     * the list unchanged, but the list is still written back.
     */
    public static void removeExcludedFolder(String s) {

        ArrayList<String> arrayList = getExcludedFolders();
        arrayList.remove(s);
        String s2 = new Gson().toJson(arrayList, new com.google.gson.reflect.TypeToken<ArrayList<String>>() {
        }.getType());
        if (s2 == null) {
            s2 = "";
        }
        preferencesEditor.putString("excluded", s2).commit();
    }

    /**
     * Removes the first favorite whose bucket id matches, ignoring case, and rewrites the list;
     * when the stored list is empty, nothing is written.
     */
    public static void removeFavImage(String s) throws JSONException {
        ArrayList<GalleryImage> arrayList = getFavImages();
        if (arrayList != null) {
            if (arrayList.size() != 0) {
                for (int i = 0; i < arrayList.size(); ) {
                    if (arrayList.get(i).getBucketId().equalsIgnoreCase(s)) {
                        arrayList.remove(i);
                        break;

                    } else {
                        ++i;
                    }
                }
                String s2 = new Gson().toJson(arrayList, new com.google.gson.reflect.TypeToken<ArrayList<JSONObject>>() {
                }.getType());
                if (s2 == null) {
                    s2 = "";
                }
                preferencesEditor.putString("favImages", s2).commit();
            }
        }
    }

    /**
     * Uses the same front-to-back search as removeFavImage, but on the recent list, and swallows a
     * serialization failure so the old stored value stays.
     */
    public static void removeRecentImage(String s) throws JSONException {
        ArrayList<GalleryImage> arrayList = getRecentImages();
        if (arrayList != null) {
            if (arrayList.size() != 0) {
                for (int i = 0; i < arrayList.size(); ) {
                    if (arrayList.get(i).getBucketId().equalsIgnoreCase(s)) {
                        arrayList.remove(i);
                        break;
                    } else {
                        ++i;
                    }
                }
                try {
                    String s2 = new Gson().toJson(arrayList, new com.google.gson.reflect.TypeToken<ArrayList<JSONObject>>() {
                    }.getType());
                    if (s2 == null) {
                        s2 = "";
                    }
                    preferencesEditor.putString("recentImages", s2).commit();
                } catch (Exception e2) {
                }
            }
        }
    }

    /**
     * Treats the length as given for a 720-pixel width and scales it to screenWidth. Multiplying
     * first delays truncation until the end: with screenWidth 1080, 100 becomes 100 * 1080 / 720 =
     * 150, and with 1000, 7 becomes 7000 / 720 = 9.
     */
    public static int scaleToScreen(int length) {
        return length * screenWidth / 720;
    }

    public static boolean isFastScrollerEnabled() {
        return preferences.getBoolean("fastscrollerenable", true);
    }

    public static boolean isFingerLockEnabled() {
        return preferences.getBoolean("fingerlockenable", false);
    }

    public static boolean isLockEnabled() {
        return preferences.getBoolean("lockenable", false);
    }

    public static boolean isPinLockEnabled() {
        return preferences.getBoolean("pinlockenable", false);
    }

    public static boolean isPrivacyPolicyAccepted() {
        return preferences.getBoolean("privacy_policy_accepted", false);
    }

    public static boolean isShowLabelPhotos() {
        return preferences.getBoolean("pref_show_label_photos", true);
    }

    public static void setAlbumGrid(int i) {
        preferencesEditor.putInt("album_grid", i).commit();
    }

    public static void setFastScrollerEnabled(Boolean aBoolean) {
        preferencesEditor.putBoolean("fastscrollerenable", aBoolean).commit();
    }

    public static void setFavImages(ArrayList<GalleryImage> arrayList) {
        if (arrayList == null) {
            arrayList = new ArrayList<GalleryImage>();
        }
        String s = new Gson().toJson(arrayList, new com.google.gson.reflect.TypeToken<ArrayList<GalleryImage>>() {
        }.getType());
        if (s == null) {
            s = "";
        }
        preferencesEditor.putString("favImages", s).commit();
    }

    public static void setFingerLockEnabled(Boolean aBoolean) {
        preferencesEditor.putBoolean("fingerlockenable", aBoolean).commit();
    }

    public static void setLockEnabled(Boolean aBoolean) {
        preferencesEditor.putBoolean("lockenable", aBoolean).commit();
    }

    public static void setMediaGrid(int i) {
        preferencesEditor.putInt("media_grid", i).commit();
    }

    public static void setTxtPassword(String s1) {
        preferencesEditor.putString("txt_password", s1).commit();
    }

    public static void setFilterPhotos(String s1) {
        preferencesEditor.putString("pref_filter_photos", s1).commit();
    }

    public static void setSortPhotosAscDesc(String s1) {
        preferencesEditor.putString("pref_sort_photos_asc_desc", s1).commit();
    }

    public static void setSortPhotos(String s1) {
        preferencesEditor.putString("pref_sort_photos", s1).commit();
    }

    public static void setPinLockEnabled(Boolean aBoolean) {
        preferencesEditor.putBoolean("pinlockenable", aBoolean).commit();
    }

    public static void setPrivacyPolicyAccepted(Boolean aBoolean) {
        preferencesEditor.putBoolean("privacy_policy_accepted", aBoolean).commit();
    }

    public static void setLastRateUsDialogOpenDate(boolean aBoolean) {
        preferencesEditor.putBoolean("lastrateusdialogopendate", aBoolean).commit();
    }

    public static void setShowLabelPhotos(boolean aBoolean) {
        preferencesEditor.putBoolean("pref_show_label_photos", aBoolean).commit();
    }

    public static void setSlideshowEffect(int i) {
        preferencesEditor.putInt("slideshow_effect", i).commit();
    }

    public static void setSlideShowTime(int i) {
        preferencesEditor.putInt("slideShowTime", i).commit();
    }

    public static void setDocumentUri(String uri) {
        preferencesEditor.putString("pref_document_uri", uri).commit();
    }


    /**
     * The OneSignal and Firebase calls are each wrapped so that a failure in either is swallowed.
     * Neither can stop the assignment of instance and the preference fields, which every static
     * accessor depends on.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);
            OneSignal.initWithContext(this);
            OneSignal.setAppId(oneSignalAppId);
        } catch (Exception ignored) {
        }

        instance = this;
        // MODE_PRIVATE limits the file to this app. The single editor is shared by every setter,
        // and each setter calls commit to write synchronously.
        preferences = getSharedPreferences("settings", MODE_PRIVATE);
        preferencesEditor = preferences.edit();

        try {
            FirebaseApp.initializeApp(this);
        } catch (Exception ignored) {
        }
    }
}
