package it.JalroRix.whereareu;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The screen the app moves on to after the profile (with "go_maps" for the map). Its own content is
 * not part of this code: it opens and shows nothing.
 */
public class ICEActivity extends AppCompatActivity {
}
