package com.zalveto.games.gongzhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's own resources, read the way the screens read them: the aapt-built package must hold
 * them under the ids in R.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void screensFindTheirTextArtAndSounds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Resources res = app.getResources();

        // main menu, scoreboard title (ScoreBoardScene formats the round count), rules pages
        assertEquals("New Game", res.getString(R.string.new_game));
        assertEquals("Scores after Round 3", String.format(res.getString(R.string.score), 3));
        assertTrue(res.getString(R.string.help_rules).split("\n").length > 1);
        // the credits screen shows the manifest's versionName
        assertEquals("1.0", app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName);

        // TextureLoader cuts 13 x 5 cells of 90 x 128 from each card sheet
        Bitmap sheet = BitmapFactory.decodeResource(res, R.drawable.paris);
        assertEquals(1170, sheet.getWidth());
        assertEquals(640, sheet.getHeight());
        // a button of three tiles stacked in one column
        assertEquals(0, res.getDrawable(R.drawable.playbutton).getMinimumHeight() % 3);

        // ResourceManager loads sounds from assets/mfx/
        try (InputStream in = app.getAssets().open("mfx/buttonclick.ogg")) {
            byte[] magic = new byte[4];
            assertEquals(4, in.read(magic));
            assertEquals("OggS", new String(magic, "US-ASCII"));
        }
    }
}
