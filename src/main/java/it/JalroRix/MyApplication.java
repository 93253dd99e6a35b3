package it.JalroRix;

import android.app.Application;
import android.content.Context;

import it.JalroRix.util.LogPrefs;
import mobile.sdk.chat.OgmaChat;

public class MyApplication extends Application {

    /** Sets the chat up with the stored profile: name, surname and phone. */
    public static void initOgmaChat(Context context) {
        LogPrefs prefs = LogPrefs.getInstance(context);
        OgmaChat.init(context, prefs.getName(), prefs.getSurname(), prefs.getPhone());
    }
}
