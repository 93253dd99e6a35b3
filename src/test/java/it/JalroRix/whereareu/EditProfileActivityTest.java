/*
 * Robolectric tests drive EditProfileActivity as a user would, against a local RestServer that
 * accepts only user "42" with code "123456". Before each test a registered profile is written
 * straight into the LogPrefs SharedPreferences file and the server is started on the port of the
 * app's rest_server URL; after each test it is stopped. Helpers open the screen, run the paused
 * main looper, tap toolbar items, type, pick dates, spinner rows and photo choices. The tests then
 * check what the server kept, what LogPrefs holds, the latest toast, and which activity the screen
 * starts next.
 */
package it.JalroRix.whereareu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.test.platform.app.InstrumentationRegistry;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import it.JalroRix.util.LogPrefs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;

import mobile.sdk.chat.OgmaChat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import restserver.RestServer;

/**
 * AppTestRunner keeps org.apache.http out of android-all so ClientSSL's httpclient classes load;
 * native graphics gives bitmaps real pixels for the getPixel and size checks.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditProfileActivityTest {

    private Context app;
    private RestServer server;

    @Before
    public void storeRegisteredUserAndStartServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // As on a phone opened by touch: no view takes the focus by itself.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // These values match the server's credentials ("42", "123456"); the phone is stored
        // without "+" and the screen adds it. No main disability is stored, so the deaf switch
        // opens off.
        app.getSharedPreferences(LogPrefs.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(LogPrefs.KEY_USER, "42")
                .putString(LogPrefs.KEY_CODE_REG, "123456")
                .putString(LogPrefs.KEY_DEVICE_CODE, "device-1")
                .putString(LogPrefs.KEY_PHONE, "393331234567")
                .putString(LogPrefs.KEY_NAME, "Anna")
                .putString(LogPrefs.KEY_SURNAME, "Rossi")
                .putString(LogPrefs.KEY_GENDER, "F")
                .putString(LogPrefs.KEY_BIRTH_DATE, "1985-03-07")
                .putString(LogPrefs.KEY_SPOKEN_LANGUAGE, "English")
                .apply();
        // The port comes from the app's own rest_server URL so the screen's requests reach this
        // server; a save passes Basic auth unless a test changes the stored code.
        server = new RestServer(URI.create(app.getString(R.string.rest_server)).getPort(), "42", "123456");
        server.start();
    }

    @After
    public void stopServer() {
        // Stopping frees the port, which the next test's server binds again.
        server.stop();
    }

    private EditProfileActivity open(Intent intent) {
        // setup() takes the activity through create, start, resume and visible; the idle after it
        // runs whatever the screen posted while opening, so checks see its settled state.
        EditProfileActivity activity = Robolectric.buildActivity(EditProfileActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private EditProfileActivity open() {
        return open(new Intent(app, EditProfileActivity.class));
    }

    private static void idle() {
        // Robolectric's main looper is paused: posted tasks run only when it is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MenuItem item(Activity activity, int id) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    /** Taps Save in the toolbar, then waits for the screen's answer: a toast, or the screen closing. */
    private static void save(Activity activity) throws InterruptedException {
        // Cleared first so the loop below waits for a toast from this save, not one left from an
        // earlier step.
        ShadowToast.reset();
        idle();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_save_profile, 0);
        // The answer may arrive from outside the main looper, so each pass sleeps 25 ms and then
        // runs the looper; after 400 passes, about 10 seconds, it returns anyway and the test's
        // asserts fail.
        for (int i = 0; i < 400 && ShadowToast.getLatestToast() == null && !activity.isFinishing(); i++) {
            Thread.sleep(25);
            idle();
        }
    }

    /** Taps a text field and types into it. */
    private static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        // Focus is given before the text, as a tap would; focus alone is not an edit (see
        // anUntouchedSaveClosesWithoutARequest).
        field.requestFocus();
        field.setText(text);
    }

    private static void pickBirthDate(Activity activity, int year, int month, int day) {
        activity.findViewById(R.id.dateOfBirth).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based here: (1990, 4, 20) is 20 May 1990, sent as "1990-05-20 00:00:00".
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void select(Activity activity, int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        // A Spinner reports its new selection through a posted callback, so the looper runs until
        // its queue is empty.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }

    private static AlertDialog choosePhoto(Activity activity, int which) {
        activity.findViewById(R.id.floatingCamera).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // In these tests row 0 opens the camera, 1 the gallery and 2 removes the photo; a negative
        // value only opens the dialog so its rows can be counted.
        if (which >= 0) {
            dialog.getListView().performItemClick(null, which, which);
            idle();
        }
        return dialog;
    }

    private static Bitmap shownPhoto(Activity activity) {
        // Casts assume the image view holds a BitmapDrawable; another drawable would throw
        // ClassCastException.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.chooseProfileImage)).getDrawable()).getBitmap();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void opensWithTheStoredProfile() {
        EditProfileActivity activity = open();

        assertEquals("Anna", text(activity, R.id.update_name));
        assertEquals("Rossi", text(activity, R.id.update_surname));
        assertEquals("+393331234567", text(activity, R.id.update_phone));
        // Stored gender "F" is spinner position 1; elsewhere position 0 is sent as "M" and 2 as
        // "N".
        assertEquals(1, ((Spinner) activity.findViewById(R.id.gender_spin)).getSelectedItemPosition());
        assertTrue(text(activity, R.id.dateOfBirth).contains("1985"));
        assertFalse(((SwitchCompat) activity.findViewById(R.id.deafCheck)).isChecked());
        assertEquals("English", ((Spinner) activity.findViewById(R.id.language_spin)).getSelectedItem());
        assertEquals(View.GONE, activity.findViewById(R.id.language_text_layout).getVisibility());
        // With no stored photo the image shows this pixel value; the photo test expects it again
        // after removing the photo.
        assertEquals(0xFF9E9E9E, shownPhoto(activity).getPixel(48, 48));
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(app.getString(R.string.edit_profile_activity), toolbar.getTitle().toString());
        // Nothing changed yet, so Save starts disabled, its icon at alpha 130 against 255 once
        // something is edited.
        assertFalse(item(activity, R.id.action_save_profile).isEnabled());
        assertEquals(130, item(activity, R.id.action_save_profile).getIcon().getAlpha());
        // Without "from_settings" there is no up arrow, and without "skip_active" no skip item.
        assertNull(toolbar.getNavigationIcon());
        assertFalse(item(activity, R.id.action_skip_to_map).isVisible());
    }

    @Test
    public void savesTheEditedProfileOnTheServerThenStoresItAndGoesToTheMap() throws Exception {
        EditProfileActivity activity = open();
        type(activity, R.id.update_name, "Marco");
        type(activity, R.id.update_surname, "Bianchi");
        select(activity, R.id.gender_spin, 0);
        pickBirthDate(activity, 1990, 4, 20);
        // Language row 1 is sent as "Italiano"; tapping the deaf switch sends MainDisability
        // "Deaf".
        select(activity, R.id.language_spin, 1);
        activity.findViewById(R.id.deafCheck).performClick();
        assertEquals(255, item(activity, R.id.action_save_profile).getIcon().getAlpha());

        save(activity);

        // The progress dialog shown while saving must already be dismissed once the toast appears.
        assertTrue(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Comparing parsed JSON ignores key order; name, device and code come from the stored
        // registration, the edits from the screen.
        assertEquals(JsonParser.parseString("{\"AppName\":\"android\",\"PhoneNumber\":\"393331234567\","
                + "\"DeviceCode\":\"device-1\",\"RegistrationCode\":\"123456\",\"FirstName\":\"Marco\","
                + "\"LastName\":\"Bianchi\",\"Gender\":\"M\",\"BirthDate\":\"1990-05-20 00:00:00\","
                + "\"SpokenLanguage\":\"Italiano\",\"MainDisability\":\"Deaf\"}"), server.profile("42"));
        assertEquals(app.getString(R.string.toast_user), ShadowToast.getTextOfLatestToast());
        LogPrefs prefs = LogPrefs.getInstance(app);
        // Only after the server's 200 is the profile stored, with the birth date lacking the time
        // part.
        assertEquals("Marco Bianchi M 1990-05-20 Italiano Deaf", String.join(" ", prefs.getName(),
                prefs.getSurname(), prefs.getGender(), prefs.getBirthDate(), prefs.getSpokenLanguage(),
                prefs.getMainDisability()));
        // The chat is set up again with the new name.
        assertEquals("Marco", OgmaChat.firstName);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ICEActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("go_maps", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sendsNoDateNoLanguageOrTheTypedOneAndJustClosesWhenOpenedFromSettings() throws Exception {
        Intent fromSettings = new Intent(app, EditProfileActivity.class).putExtra("from_settings", true);
        EditProfileActivity activity = open(fromSettings);
        assertNotNull(((Toolbar) activity.findViewById(R.id.toolbar)).getNavigationIcon());
        // Clearing the date puts the placeholder text back and leaves BirthDate out of the
        // request.
        activity.findViewById(R.id.deleteBirth).performClick();
        assertEquals(app.getString(R.string.profile_select_you_birthdate), text(activity, R.id.dateOfBirth));
        // Row 0 is no language, so SpokenLanguage is left out.
        select(activity, R.id.language_spin, 0);
        // The photo picker opens and closes: the chosen language stays.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        idle();
        select(activity, R.id.gender_spin, 2);

        save(activity);

        JsonObject sent = server.profile("42");
        // Gson leaves null fields out, so cleared values are absent keys, not JSON nulls.
        assertFalse(sent.has("BirthDate"));
        assertFalse(sent.has("SpokenLanguage"));
        assertFalse(sent.has("MainDisability"));
        assertEquals("N", sent.get("Gender").getAsString());
        assertTrue(activity.isFinishing());
        // Opened from settings, a successful save just closes: no ICEActivity starts.
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity = open(fromSettings);
        // The last language row shows a free-text field whose text is sent as SpokenLanguage.
        select(activity, R.id.language_spin, app.getResources().getStringArray(R.array.languages).length - 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.language_text_layout).getVisibility());
        type(activity, R.id.language_text, "Ladino");

        save(activity);

        assertEquals("Ladino", server.profile("42").get("SpokenLanguage").getAsString());
        activity = open(fromSettings);
        // "Ladino" is not a list entry, so reopening shows it in the free-text field; the cleared
        // date stays cleared.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.language_text_layout).getVisibility());
        assertEquals("Ladino", text(activity, R.id.language_text));
        assertEquals(app.getString(R.string.profile_select_you_birthdate), text(activity, R.id.dateOfBirth));
    }

    @Test
    public void aRefusedOrUnansweredSaveShowsTheNetworkErrorAndStoresNothing() throws Exception {
        // The stored profile is rewritten with the same values so the later name check compares
        // against a known "Anna".
        LogPrefs.getInstance(app).updateUser("Anna", "Rossi", "F", "1985-03-07");
        // A wrong registration code makes the server answer 401 and keep nothing.
        app.getSharedPreferences(LogPrefs.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(LogPrefs.KEY_CODE_REG, "999999").apply();
        EditProfileActivity activity = open();
        type(activity, R.id.update_name, "Marco");

        save(activity);

        assertEquals(app.getString(R.string.errore_di_rete), ShadowToast.getTextOfLatestToast());
        assertNull(server.profile("42"));
        assertFalse(activity.isFinishing());
        assertEquals("Anna", LogPrefs.getInstance(app).getName());

        // With the server stopped no answer comes; the screen shows the same network error.
        server.stop();
        save(activity);

        assertEquals(app.getString(R.string.errore_di_rete), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Neither failure stores the edit nor closes the screen.
        assertEquals("Anna", LogPrefs.getInstance(app).getName());
    }

    @Test
    public void anUntouchedSaveClosesWithoutARequest() throws Exception {
        EditProfileActivity activity = open();
        // Focusing a field without changing its text still counts as untouched, so Save closes
        // without contacting the server.
        activity.findViewById(R.id.update_name).requestFocus();
        idle();

        save(activity);

        assertTrue(activity.isFinishing());
        assertNull(ShadowToast.getLatestToast());
        assertNull(server.profile("42"));
    }

    @Test
    public void offlineOrAnImpossibleBirthDateMakesNoRequest() throws Exception {
        EditProfileActivity activity = open();
        type(activity, R.id.update_name, "Marco");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network: the save is refused before any request.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        save(activity);
        assertEquals(app.getString(R.string.errore_di_rete), ShadowToast.getTextOfLatestToast());

        // The network comes back, so the next refusals are caused by the date alone.
        shadowOf(connectivity).setActiveNetworkInfo(
                org.robolectric.shadows.ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true,
                        android.net.NetworkInfo.State.CONNECTED));
        // 31 December 1900, month 11 being December, is refused like a date in the future.
        pickBirthDate(activity, 1900, 11, 31);
        save(activity);
        assertEquals(app.getString(R.string.errore_di_rete), ShadowToast.getTextOfLatestToast());

        // A future date already in the stored profile is refused too when the screen saves it.
        LogPrefs.getInstance(app).updateUser("Anna", "Rossi", "F", "2999-01-01");
        EditProfileActivity future = open();
        type(future, R.id.update_name, "Marco");
        save(future);
        assertEquals(app.getString(R.string.errore_di_rete), ShadowToast.getTextOfLatestToast());

        assertNull(server.profile("42"));
        assertFalse(activity.isFinishing() || future.isFinishing());
    }

    @Test
    public void aPhotoFromTheGalleryOrTheCameraIsKeptShownAndSentAndDeleteRemovesIt() throws Exception {
        EditProfileActivity activity = open();
        // A 40x30 PNG is served at a content URI that the gallery result points to.
        Bitmap picked = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picked.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/picked/1");
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        choosePhoto(activity, 1);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Gallery row 1 starts the system photo picker.
        assertEquals(MediaStore.ACTION_PICK_IMAGES, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        String galleryPath = LogPrefs.getInstance(app).getPathPhotoProfile();
        assertTrue(new File(galleryPath).isFile());
        // The 40-pixel-wide pick is shown 20 pixels wide.
        assertEquals(20, shownPhoto(activity).getWidth());
        save(activity);
        // The photo alone counts as a change: the name is untouched, yet a request is sent.
        assertNotNull(server.profile("42"));

        activity = open();
        assertEquals(20, shownPhoto(activity).getWidth());
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        // Without an activity resolving ACTION_IMAGE_CAPTURE the camera could not start, so one is
        // registered.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        choosePhoto(activity, 0);
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        Bitmap shot = Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888);
        // The camera's result carries the picture as the "data" extra.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", shot));
        String cameraPath = LogPrefs.getInstance(app).getPathPhotoProfile();
        // Each picture is written to a new file, so the stored path changes.
        assertNotEquals(galleryPath, cameraPath);
        assertTrue(new File(cameraPath).isFile());
        // The camera bitmap is shown as received, not reloaded from the file.
        assertEquals(shot, shownPhoto(activity));
        idle();
        assertTrue(item(activity, R.id.action_save_profile).isEnabled());

        choosePhoto(activity, 2);
        // Removing the photo deletes its file, clears the stored path and brings back the
        // placeholder.
        assertFalse(new File(cameraPath).exists());
        assertNull(LogPrefs.getInstance(app).getPathPhotoProfile());
        assertEquals(0xFF9E9E9E, shownPhoto(activity).getPixel(48, 48));
        // With no photo the chooser offers only two rows: no remove row.
        assertEquals(2, choosePhoto(activity, -1).getListView().getAdapter().getCount());
    }

    @Test
    public void skipGoesToTheMapAndBackCloses() {
        // "skip_active" makes the skip item visible; it goes to ICEActivity with "go_maps" and
        // closes.
        EditProfileActivity activity = open(new Intent(app, EditProfileActivity.class).putExtra("skip_active", true));
        assertTrue(item(activity, R.id.action_skip_to_map).isVisible());
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_skip_to_map, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ICEActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("go_maps", false));
        assertTrue(activity.isFinishing());

        activity = open();
        // Back, sent as key down then up, closes the screen.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
