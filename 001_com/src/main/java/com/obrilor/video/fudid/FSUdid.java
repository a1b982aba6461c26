/*
 * Keeps one device identifier for the app and makes it survive in two places: a SharedPreferences
 * entry and a properties file named .fudid at the root of each volume that
 * FSDevice.FileSystem.getValidVolumes returns. init must run before get is useful. It first
 * reconciles any stored copies through load and, only when none exists, builds a new value from
 * the Args fields and writes it to both stores. The value is cached in strUDID, so later init
 * calls do nothing, and every failure is swallowed, leaving get to return an empty string.
 */
package com.obrilor.video.fudid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.obrilor.fudid.fudid;
import com.obrilor.video.util.FSDevice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Properties;

public class FSUdid {

    /**
     * Cached identifier; once it is non-null, init returns at once.
     */
    private String strUDID = null;

    private static final String PREF_FUDID      = "fudid";

    private SharedPreferences   sp              = null;

    private final String        PERSIST_UDID_FILE = ".fudid";

    private final String        PERSIST_UDID_KEY = "fudid";

    /**
     * Volumes are read and written in list order. This stays null when init has not reached or has
     * failed at getValidVolumes, and file loads and writes then do nothing.
     */
    private List<FSDevice.FileSystem.Volume> persistPaths = null;

    private static FSUdid       instance        = null;

    public static FSUdid getInstance() {
        if (instance == null) {
            instance = new FSUdid();
        }

        return instance;
    }

    @SuppressLint("InlinedApi")
	public void init(Context context, Args args) {
        if (strUDID != null) {
            return;
        }

        try {
            // If this throws, sp stays null: reads then fail inside loadFromPreference and return
            // null, and persistToPreference skips the write.
            sp = context.getSharedPreferences(PREF_FUDID, Context.MODE_MULTI_PROCESS);
        } catch (Exception e) {}

        try {
            persistPaths = FSDevice.FileSystem.getValidVolumes(context, 131072L);

            strUDID = load();
            if (strUDID != null) {
                return;
            }

            // Reached only when neither store holds a value. A null Args or type throws here and
            // is swallowed, leaving strUDID null so a later init can retry.
            strUDID = generate(args.getType().getType(), args.getChannelID(), args.getStrMac(),
                args.getStrDeviceID(), args.getStrAndroidID());

            persist(strUDID);
        } catch (Exception e) {}
    }

    public String get() {
        if (strUDID != null) {
            return strUDID;
        }

        return "";
    }

    private String generate(short appType, int channelID, String strMac, String strDeviceID, String strAndroidID) {
        return fudid.create(appType, channelID, strMac, strDeviceID, strAndroidID);
    }

    /**
     * Reconciles the two stores with the file copy taking priority, and repairs whichever side is
     * out of date. Example: preference A with file B rewrites the preference to B and returns B;
     * preference A with no file writes A to every volume; neither gives null.
     */
    private String load() {
        String fudid = null;

        try {
            String prefUdid = loadFromPreference();
            String fileUdid = loadFromPersistFiles();

            if (prefUdid != null) {
                if (fileUdid != null) {
                    //inconsistent
                    if (!prefUdid.equals(fileUdid)) {
                        persistToPreference(fileUdid);
                    }

                    fudid = fileUdid;
                } else {
                    persistToPersistFiles(prefUdid);

                    fudid = prefUdid;
                }
            } else if (fileUdid != null) {
                persistToPreference(fileUdid);

                fudid = fileUdid;
            }
        } catch (Exception e) {}

        return fudid;
    }

    private String loadFromPreference() {
        String fudid = null;

        try {
            fudid = sp.getString(PREF_FUDID, null);
        } catch (Exception e) {}

        return fudid;
    }

    /**
     * Reads only the first volume whose .fudid file exists and loads, and that file decides the
     * result even when it lacks the key, so later volumes are not consulted. A file that fails to
     * open or parse is skipped.
     */
    private String loadFromPersistFiles() {
        if (persistPaths == null) {
            return null;
        }

        for (FSDevice.FileSystem.Volume volume : persistPaths) {
            File persistFile = new File(volume.getPath() + "/" + PERSIST_UDID_FILE);
            if (!persistFile.exists()) {
                continue;
            }

            FileInputStream fis = null;
            try {
                fis = new FileInputStream(persistFile);

                Properties properties = new Properties();
                properties.load(fis);
                return properties.getProperty(PERSIST_UDID_KEY, null);
            } catch (Exception e) {} finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch (Exception e) {}
            }
        }

        return null;
    }

    private void persist(String udid) {
        persistToPreference(udid);

        persistToPersistFiles(udid);
    }

    private void persistToPreference(String udid) {
        if (sp == null) {
            return;
        }

        try {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(PREF_FUDID, udid);
            editor.commit();
        } catch (Exception e) {}
    }

    private void persistToPersistFiles(String udid) {
        if (persistPaths == null) {
            return;
        }

        // Writes to every volume independently, so a failure on one volume does not stop the
        // others.
        for (FSDevice.FileSystem.Volume volume : persistPaths) {
            FileOutputStream fos = null;

            try {
                fos = new FileOutputStream(volume.getPath() + "/" + PERSIST_UDID_FILE);

                Properties properties = new Properties();
                properties.setProperty(PERSIST_UDID_KEY, udid);
                properties.store(fos, "obrilor persistent udid");

                // Closing here and clearing fos lets the finally block close only streams left
                // open by an exception.
                fos.close();
                fos = null;
            } catch (Exception e) {} finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (Exception e) {}
            }
        }
    }


    public static class Args {
        private FSAppType type;
        private int       channelID    = 0;

        private String    strMac       = null;
        private String    strDeviceID   = null;
        private String    strAndroidID = null;

        public Args(FSAppType type, int channelID, String strMac, String strDeviceID, String strAndroidID) {
            this.type = type;
            this.channelID = channelID;

            this.strMac = strMac;
            this.strDeviceID = strDeviceID;
            this.strAndroidID = strAndroidID;
        }

        public FSAppType getType() {
            return this.type;
        }

        public int getChannelID() {
            return this.channelID;
        }

        public String getStrMac() {
            return strMac;
        }

        public String getStrDeviceID() {
            return strDeviceID;
        }

        public String getStrAndroidID() {
            return strAndroidID;
        }
    }
}
