/*
 * Copies the old working tree under external storage into the managed root work directory, once,
 * and only when the app type matches APAD's name. A preference flag records completion, and the
 * flag is written only after FSDir.copy returns without an exception.
 */
package com.obrilor.video.upgrade;

import com.obrilor.video.config.FSApp;
import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.fudid.FSAppType;
import com.obrilor.video.util.FSDevice;
import com.obrilor.video.util.FSDir;

import java.io.File;

public class FSUpgradeP2PRootDir implements FSUpgradeBase {

    @Override
    public void upgrade() {
        try {
            if (!FSAppType.APAD.getName().equalsIgnoreCase(FSApp.getInstance().getType())
                    || FSPreference.getInstance().getBoolean(
                            FSPreference.PrefID.PREF_UPGRADE_PAD_P2PROOT_PATH_DONE)) {
                return;
            }
            FSDevice.FileSystem.Volume external = FSDevice.FileSystem.getExternalStorage();
            // Without external storage the method returns before the flag is set, so the copy is
            // tried again on a later run.
            if (external == null || external.getPath() == null) {
                return;
            }
            // 源路径
            String oldRootPath = external.getPath() + "/obrilor";
            // 目标路径
            String newRootPath = FSDirMgmt.getInstance().getPath(
                    com.obrilor.video.config.FSDirMgmt.WorkDir.ROOT);

            // The source is "<external>/obrilor/obrilor", one level below oldRootPath.
            File srcFile = new File(oldRootPath + "/obrilor");
            File destDir = new File(newRootPath);
            FSDir.copy(srcFile, destDir, true);
            FSPreference.getInstance().putBoolean(
                    FSPreference.PrefID.PREF_UPGRADE_PAD_P2PROOT_PATH_DONE, true);
        } catch (Exception e) {
            // An exception from any step skips setting the done flag, so the whole copy is
            // attempted again next time.
            return;
        }
    }

}
