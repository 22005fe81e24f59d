/*
 * Lets the user pick a call-screen theme from a grid of nine thumbnails and saves the choice in
 * the "HDCallScreen" preferences. onCreate initialises the ad SDK, loads an ad, fills the grid
 * through ThemeImageAdapter with mThumbIds and installs a click listener whose position decides
 * which keys are written. After saving, the activity finishes and shows the loaded ad; Back hands
 * off to the ad object and closes without saving.
 */
package com.zallenia.callscreen;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

public class SelectThemeActivity extends ActionBarActivity {
    private static final String TEMP_PHOTO_FILE = "HDCALLBG.jpg";
    /**
     * Grid positions index this array and the click handler branches on the same positions 0 to 8,
     * so reordering or adding thumbnails means changing both together.
     */
    public Integer[] mThumbIds = {
            R.drawable.theme0, R.drawable.theme1, R.drawable.theme2,
            R.drawable.theme3, R.drawable.theme4, R.drawable.theme5,
            R.drawable.theme6, R.drawable.theme7, R.drawable.theme8
    };
    /**
     * Built at field initialisation with the activity as context; loadAd in onCreate has to run
     * before showAd in the click handler can display anything.
     */
    private StartAppAd startAppAd = new StartAppAd(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_theme);
        GridView gridView = (GridView) findViewById(R.id.grid_view);
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
        startAppAd.loadAd();
        gridView.setAdapter(new ThemeImageAdapter(this, mThumbIds));

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Position 0 stores only Theme 0 and leaves any TopColor and BottomColor from an
                // earlier choice in place.
                if (position == 0) {
                    final SharedPreferences.Editor editor = getSharedPreferences("HDCallScreen", 0).edit();
                    editor.putInt("Theme", position);
                    // commit writes synchronously, so the values are stored before the activity
                    // finishes below.
                    editor.commit();
                } else if (position == 1) {
                    final SharedPreferences.Editor editor = getSharedPreferences("HDCallScreen", 0).edit();
                    editor.putInt("Theme", position);
                    editor.putString("TopColor", "#009688");
                    editor.putString("BottomColor", "#d0004D40");
                    editor.commit();
                } else if (position == 2) {
                    final SharedPreferences.Editor editor = getSharedPreferences("HDCallScreen", 0).edit();
                    editor.putInt("Theme", 1);
                    editor.putString("TopColor", "#F44336");
                    editor.putString("BottomColor", "#d0B71C1C");
                    editor.commit();
                } else if (position == 3) {
                    final SharedPreferences.Editor editor = getSharedPreferences("HDCallScreen", 0).edit();
                    editor.putInt("Theme", 1);
                    editor.putString("TopColor", "#E91E63");
                    editor.putString("BottomColor", "#d0880E4F");
                    editor.commit();
                } else if (position == 4) {
                    final SharedPreferences.Editor editor = getSharedPreferences("HDCallScreen", 0).edit();
                    editor.putInt("Theme", 1);
                    editor.putString("TopColor", "#9C27B0");
                    editor.putString("BottomColor", "#d04A148C");
                    editor.commit();
                } else if (position == 5) {
                    final SharedPreferences.Editor editor = getSharedPreferences("HDCallScreen", 0).edit();
                    editor.putInt("Theme", 1);
                    editor.putString("TopColor", "#3F51B5");
                    editor.putString("BottomColor", "#d01A237E");
                    editor.commit();
                } else if (position == 6) {
                    final SharedPreferences.Editor editor = getSharedPreferences("HDCallScreen", 0).edit();
                    editor.putInt("Theme", 1);
                    editor.putString("TopColor", "#4CAF50");
                    editor.putString("BottomColor", "#d01B5E20");
                    editor.commit();
                } else if (position == 7) {
                    final SharedPreferences.Editor editor = getSharedPreferences("HDCallScreen", 0).edit();
                    editor.putInt("Theme", 1);
                    editor.putString("TopColor", "#FF5722");
                    editor.putString("BottomColor", "#d0BF360C");
                    editor.commit();
                } else if (position == 8) {
                    final SharedPreferences.Editor editor = getSharedPreferences("HDCallScreen", 0).edit();
                    editor.putInt("Theme", 1);
                    editor.putString("TopColor", "#607D8B");
                    editor.putString("BottomColor", "#d0263238");
                    editor.commit();
                }

                // Runs for every position, so a position outside 0 to 8 would still report success
                // with nothing written.
                Toast.makeText(getApplicationContext(), "Theme is selected", Toast.LENGTH_LONG).show();
                finish();
                // The ad is shown after finish() has been requested, so it appears as this
                // activity closes.
                startAppAd.showAd();
            }
        });
    }

    @Override
    public void onBackPressed() { // you need to have a reference to the StartAppAd object
        // super.onBackPressed is not called; the ad object handles the key first and finish then
        // closes the screen without saving a theme.
        startAppAd.onBackPressed();
        finish();
    }
}
