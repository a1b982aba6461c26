/*
 * Tests FSUdid. A fresh device gets a generated id that fudid.check accepts, whose parsed version,
 * cid and type match the args. It is written to the "fudid" shared preferences and to a ".fudid"
 * properties file on the external volume. Later inits restore a lost copy from the one that is
 * left, a new id appears only when both are gone, and the volume copy wins when the two differ.
 */
package com.obrilor.video.fudid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.obrilor.fudid.fudid;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Properties;

/** P12: the device id is generated once, kept in preferences and on the volumes, and restored. */
@RunWith(RobolectricTestRunner.class)
public class FSUdidTest {
    private Context context;
    private SharedPreferences prefs;
    private File volumeFile;
    /**
     * The cid 7 and the app type reappear in the parsed id.
     */
    private final FSUdid.Args args = new FSUdid.Args(FSAppType.APHONE, 7, "001122334455",
            "dev1", "and1");

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences("fudid", Context.MODE_PRIVATE);
        // The volume copy: a properties file with key "fudid" at the root of external storage.
        volumeFile = new File(Environment.getExternalStorageDirectory(), ".fudid");
    }

    /** A later process: a fresh FSUdid. */
    private String initInNewProcess() throws Exception {
        Field instance = FSUdid.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        FSUdid.getInstance().init(context, args);
        return FSUdid.getInstance().get();
    }

    private String fileId() throws Exception {
        Properties properties = new Properties();
        try (FileInputStream in = new FileInputStream(volumeFile)) {
            properties.load(in);
        }
        return properties.getProperty("fudid");
    }

    @Test
    public void generatesPersistsAndRestoresTheId() throws Exception {
        String id = initInNewProcess();
        assertTrue(fudid.check(id));
        assertEquals(2, fudid.parse(id).getVersion());
        assertEquals(7, fudid.parse(id).getCid());
        assertEquals(FSAppType.APHONE.getType(), fudid.parse(id).getType());
        assertEquals(id, prefs.getString("fudid", null));
        assertEquals(id, fileId());

        // With the preference cleared, the id is restored from the file and written back to the
        // preference.
        prefs.edit().clear().commit();
        assertEquals(id, initInNewProcess());
        assertEquals(id, prefs.getString("fudid", null));

        // With the file deleted, the id comes from the preference and the file is written again.
        assertTrue(volumeFile.delete());
        assertEquals(id, initInNewProcess());
        assertEquals(id, fileId());

        // With both copies gone, a different id is generated.
        assertTrue(volumeFile.delete());
        prefs.edit().clear().commit();
        assertNotEquals(id, initInNewProcess());
    }

    @Test
    public void theVolumeCopyWinsOverThePreference() throws Exception {
        // The preference and the file disagree; the file's "FILE" is returned and copied over the
        // preference.
        prefs.edit().putString("fudid", "PREF").commit();
        Properties properties = new Properties();
        properties.setProperty("fudid", "FILE");
        try (FileOutputStream out = new FileOutputStream(volumeFile)) {
            properties.store(out, null);
        }
        assertEquals("FILE", initInNewProcess());
        assertEquals("FILE", prefs.getString("fudid", null));
    }
}
