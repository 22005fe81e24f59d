/*
 * Launches SelectThemeActivity through the package's launch intent and checks its grid of nine
 * theme cards. It covers each card's thumbnail, what tapping a card writes to the "HDCallScreen"
 * preferences, the confirmation toast, and that the picker then finishes.
 */
package com.zallenia.callscreen;

import static com.zallenia.callscreen.PhoneHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelectThemeActivityTest {
	private SelectThemeActivity launch() {
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		// Confirms that the launcher entry is the picker; PhoneHost.run relies on this when it
		// builds its activity from the same intent.
		assertEquals(SelectThemeActivity.class.getName(), launch.getComponent().getClassName());
		return Robolectric.buildActivity(SelectThemeActivity.class, launch).setup().get();
	}

	@Test
	public void launcherShowsNineThemeCardsWithTheirThumbnails() {
		SelectThemeActivity picker = launch();
		GridView grid = (GridView) picker.findViewById(R.id.grid_view);
		assertEquals(9, grid.getChildCount());
		for (int i = 0; i < 9; i++) {
			ImageView thumbnail = grid.getChildAt(i).findViewById(R.id.img_theme);
			// Each card's thumbnail must be created from the resource id at the same index in the
			// activity's mThumbIds.
			assertEquals((int) picker.mThumbIds[i], shadowOf(thumbnail.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void tappingACardSavesItsThemeAndCloses() {
		// Top and bottom colours for cards 1 to 8. Card 0 has no row, so a card's colours are at
		// position - 1; for example, card 3 reads row 2.
		String[][] colors = {{"#009688", "#d0004D40"}, {"#F44336", "#d0B71C1C"}, {"#E91E63", "#d0880E4F"},
				{"#9C27B0", "#d04A148C"}, {"#3F51B5", "#d01A237E"}, {"#4CAF50", "#d01B5E20"},
				{"#FF5722", "#d0BF360C"}, {"#607D8B", "#d0263238"}};
		SharedPreferences saved = app().getSharedPreferences("HDCallScreen", 0);
		// Counting down makes card 0 the last tap, after card 1 has saved Theme 1. The check that
		// card 0 writes Theme 0 therefore sees the value change.
		for (int position = 8; position >= 0; position--) {
			SelectThemeActivity picker = launch();
			GridView grid = (GridView) picker.findViewById(R.id.grid_view);
			grid.performItemClick(grid.getChildAt(position), position, 0);
			// Card 0 saves Theme 0, and every other card saves Theme 1 together with its two
			// colours.
			assertEquals(position == 0 ? 0 : 1, saved.getInt("Theme", -1));
			if (position > 0) {
				assertEquals(colors[position - 1][0], saved.getString("TopColor", null));
				assertEquals(colors[position - 1][1], saved.getString("BottomColor", null));
			}
			assertEquals("Theme is selected", ShadowToast.getTextOfLatestToast());
			assertTrue(picker.isFinishing());
		}
	}

	@Test
	public void backClosesThePicker() {
		SelectThemeActivity picker = launch();
		picker.onBackPressed();
		assertTrue(picker.isFinishing());
	}
}
