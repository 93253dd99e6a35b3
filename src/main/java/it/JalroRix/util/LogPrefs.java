package it.JalroRix.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored profile and registration of the app's user, in one SharedPreferences file. Each getter
 * returns "" when nothing is stored, except getPathPhotoProfile, which returns null. A null given
 * to a setter stores no value.
 */
public class LogPrefs {

    public static final String PREFS_NAME = "LogPrefs";
    public static final String KEY_USER = "user";
    public static final String KEY_CODE_REG = "code_reg";
    public static final String KEY_DEVICE_CODE = "device_code";
    /** Without the leading "+". */
    public static final String KEY_PHONE = "phone";
    public static final String KEY_NAME = "name";
    public static final String KEY_SURNAME = "surname";
    /** "M", "F" or "N". */
    public static final String KEY_GENDER = "gender";
    /** "yyyy-MM-dd". */
    public static final String KEY_BIRTH_DATE = "birth_date";
    public static final String KEY_SPOKEN_LANGUAGE = "spoken_language";
    /** "Deaf" or none. */
    public static final String KEY_MAIN_DISABILITY = "main_disability";
    public static final String KEY_PATH_PHOTO_PROFILE = "path_photo_profile";

    private static LogPrefs instance;
    private final Context context;
    private final SharedPreferences prefs;

    private LogPrefs(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized LogPrefs getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new LogPrefs(context.getApplicationContext());
        }
        return instance;
    }

    /** The user id that registration stored, the user name of the REST server's Basic credentials. */
    public String getUser(Context context) {
        return get(KEY_USER);
    }

    /** The code that registration received by SMS, the password of the REST server's Basic credentials. */
    public String getCodeReg() {
        return get(KEY_CODE_REG);
    }

    public String getDeviceCode(Context context) {
        return get(KEY_DEVICE_CODE);
    }

    public String getPhone() {
        return get(KEY_PHONE);
    }

    public String getName() {
        return get(KEY_NAME);
    }

    public String getSurname() {
        return get(KEY_SURNAME);
    }

    public String getGender() {
        return get(KEY_GENDER);
    }

    public String getBirthDate() {
        return get(KEY_BIRTH_DATE);
    }

    public String getSpokenLanguage() {
        return get(KEY_SPOKEN_LANGUAGE);
    }

    public String getMainDisability() {
        return get(KEY_MAIN_DISABILITY);
    }

    public String getPathPhotoProfile() {
        return prefs.getString(KEY_PATH_PHOTO_PROFILE, null);
    }

    public void updateUser(String name, String surname, String gender, String birthDate) {
        SharedPreferences.Editor editor = prefs.edit();
        put(editor, KEY_NAME, name);
        put(editor, KEY_SURNAME, surname);
        put(editor, KEY_GENDER, gender);
        put(editor, KEY_BIRTH_DATE, birthDate);
        editor.apply();
    }

    public void setSpokenLanguage(String spokenLanguage) {
        put(prefs.edit(), KEY_SPOKEN_LANGUAGE, spokenLanguage).apply();
    }

    public void setGender(String gender) {
        put(prefs.edit(), KEY_GENDER, gender).apply();
    }

    public void setMainDisability(String mainDisability) {
        put(prefs.edit(), KEY_MAIN_DISABILITY, mainDisability).apply();
    }

    public void setPathPhotoProfile(String path) {
        put(prefs.edit(), KEY_PATH_PHOTO_PROFILE, path).apply();
    }

    public void clearPathPhotoProfile() {
        setPathPhotoProfile(null);
    }

    private String get(String key) {
        return prefs.getString(key, "");
    }

    private static SharedPreferences.Editor put(SharedPreferences.Editor editor, String key, String value) {
        return value == null ? editor.remove(key) : editor.putString(key, value);
    }
}
