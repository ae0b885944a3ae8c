/*
 * Starts the app the way the launcher does, under Robolectric, and saves a picture of the first
 * screen. It then checks the six grid entries, the ten PIP layouts, and the two external-storage
 * folders that onCreate creates.
 */
package com.SeltaLin.LovePhotoCollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherShowsGridEntriesAndPipLayoutsAndMakesTheEditorsFolders() throws Exception {
        // launch resolves the activity from the manifest's launcher intent, so this also fails if
        // the manifest starts a different screen.
        Activity main = Screens.launch();
        Screens.picture(main, "launcher");

        assertTrue(main instanceof MainActivity);
        GridView grids = main.findViewById(R.id.collage_grid_entries);
        assertEquals(6, grids.getAdapter().getCount());
        // Pins the label order, since a tap on entry i starts the grid class at the same index.
        assertEquals("Six Frame", grids.getAdapter().getItem(5));
        GridView pip = main.findViewById(R.id.pip_grid_view);
        assertEquals(10, pip.getAdapter().getCount());
        // Both folders must exist, since the editors write their working copies and saved JPEGs
        // into them.
        assertTrue(new File(Environment.getExternalStorageDirectory(), ".pipcollagetemp").isDirectory());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "PIPCollage").isDirectory());
    }
}
