/*
 * Stand-in for the chat library mobile.sdk.chat, whose code no registry serves: it keeps the user
 * that the app sets the chat up with, and logs it. It talks to no chat server.
 */
package mobile.sdk.chat;

import android.content.Context;
import android.util.Log;

public final class OgmaChat {

    private static final String TAG = "OgmaChat";

    /** The user that the chat was last set up with. */
    public static String firstName;
    public static String lastName;
    public static String phone;

    private OgmaChat() {
    }

    public static void init(Context context, String firstName, String lastName, String phone) {
        OgmaChat.firstName = firstName;
        OgmaChat.lastName = lastName;
        OgmaChat.phone = phone;
        Log.i(TAG, "chat set up for " + firstName + " " + lastName + " (+" + phone + ")");
    }
}
