/*
 * Tests the file explorer on prepared storage: a Music folder with one real tone, one empty audio
 * file, a text file and a hidden audio file, plus a hidden folder at the top. Rows are read by
 * their text, and folder clicks wait for the list's adapter to be replaced. The tests check which
 * entries appear, that entering a folder and going up works, and that picking an audio file opens
 * the editor with its path.
 */
package com.dalravik.dankifier;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalravik.dankifier.activities.FileExplorerActivity;
import com.dalravik.dankifier.activities.PreWorkActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileExplorerActivityTest {
    private File storage;
    private FileExplorerActivity explorer;
    private RecyclerView list;

    @Before
    public void openOnStorage() throws Exception {
        storage = Environment.getExternalStorageDirectory();
        File music = new File(storage, "Music");
        music.mkdirs();
        Screens.tone(new File(music, "song.mp3"), 1);
        for (String name : new String[]{"voice.m4a", "notes.txt", ".hidden.mp3"}) {
            new File(music, name).createNewFile();
        }
        new File(storage, ".thumbnails").mkdirs();
        explorer = Screens.open(FileExplorerActivity.class, new Intent(RuntimeEnvironment.getApplication(), FileExplorerActivity.class));
        list = explorer.findViewById(R.id.recyclerView);
        Screens.waitFor(() -> list.getChildCount() > 0);
    }

    private List<String> shown() throws InterruptedException {
        // Waits until every adapter item has a laid-out row, so the names read are the whole list.
        Screens.waitFor(() -> list.getChildCount() == list.getAdapter().getItemCount());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.text)).getText().toString());
        }
        return names;
    }

    private void click(String name) throws InterruptedException {
        RecyclerView.Adapter<?> before = list.getAdapter();
        list.getChildAt(shown().indexOf(name)).performClick();
        // Only folders, including "..", swap the adapter; a file click opens the next screen
        // instead and leaves nothing to wait for.
        if (!new File(explorer.currentDir, name).isFile()) {
            Screens.waitFor(() -> list.getAdapter() != before);
        }
    }

    @Test
    public void aPickedFileOpensTheEditor() throws Exception {
        click("Music");
        click("song.mp3");
        PreWorkActivity editor = Screens.openNext(explorer, PreWorkActivity.class);
        assertEquals(new File(storage, "Music/song.mp3").getPath(), editor.getIntent().getStringExtra("inputAudioPath"));
    }

    @Test
    public void listsFoldersAndAudioButNoHiddenOrOtherFilesAndGoesUp() throws Exception {
        assertEquals("..", shown().get(0));
        assertEquals(-1, shown().indexOf(".thumbnails"));
        click("Music");
        List<String> music = shown();
        // Only the order of the entries after ".." is left open, so they are sorted before
        // comparing; notes.txt and .hidden.mp3 must be absent.
        Collections.sort(music.subList(1, music.size()));
        assertEquals(List.of("..", "song.mp3", "voice.m4a"), music);
        click("..");
        assertEquals(storage, explorer.currentDir);
        // Back at the top, Music is the first entry after "..".
        assertEquals(1, shown().indexOf("Music"));
    }
}
