/*
 * Requests the player's p2p configuration text from a fixed update URL, storing it as
 * p2p_config.ini in the CONFIG work directory. The outcome is only logged by the handler; nothing
 * here reads the file or records that the request ran, so each call to upgrade requests it again.
 */
package com.obrilor.video.upgrade;

import com.obrilor.http.FSHttp;
import com.obrilor.http.FSHttpClient;
import com.obrilor.http.FSHttpHandler;
import com.obrilor.http.FSHttpRequest;
import com.obrilor.http.FSHttpResponse;
import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.logger.FSLogcat;

public class FSUpgradeP2pConfig implements FSUpgradeBase {

    @Override
    public void upgrade() {
        // Any exception while building or starting the request is swallowed, so upgrade never
        // throws.
        try {
            String updateUrl = "http://update.example/fpupdate/INI/config_update_player.txt";
            String fileNameString = "p2p_config.ini";
            FSHttpClient client = FSHttp.newHttpClient();
            client.get(updateUrl, FSDirMgmt.getInstance().getPath(
                    FSDirMgmt.WorkDir.CONFIG),
                    fileNameString, false, handler);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Field initializers run during construction, so handler is set before upgrade can use it,
     * even though it is declared below the method.
     */
    private P2pConfigUpdateDasHandler handler = new P2pConfigUpdateDasHandler();

    /**
     * Logs success, failure or error; onRetry does nothing.
     */
    static class P2pConfigUpdateDasHandler extends FSHttpHandler {

        @Override
        public void onSuccess(FSHttpRequest req, FSHttpResponse resp) {
            FSLogcat.d("p2p configure update success");
        }

        @Override
        public void onFailed(FSHttpRequest req, FSHttpResponse resp) {
            FSLogcat.d("p2p configure update failed");
        }

        @Override
        public void onError(FSHttpRequest req, String errMsg) {
            FSLogcat.d("p2p configure update error");
        }

        @Override
        public void onRetry(FSHttpRequest req, String reason) {

        }
    }

}
