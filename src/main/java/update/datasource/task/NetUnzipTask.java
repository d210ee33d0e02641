/*
 * Turns one UpdateConfigItem from the check answer into a temp file named code_version.tmp in the
 * temp dir. It reports step 1 once the download completes and step 2 once the signature holds. The
 * UnzipResult it answers carries the item's code, type and version plus the temp file, which
 * DbUnzipTask, FileCopyTask or ZipUnzipTask then place. A null url, a failed download or a key
 * that cannot be read throws; a signature that does not verify, or a null sign, answers success
 * false instead.
 */
package update.datasource.task;

import android.util.Base64;

import com.heytap.nearx.cloudconfig.bean.UpdateConfigItem;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import app.http.HttpClient;
import app.report.stat.TaskStat;
import update.datasource.DirConfig;

/**
 * Downloads a config's file into the temp dir (step 0) and checks it against the signature key
 * (step 1): the item's sign must be the file's SHA256withRSA signature under the key (Base64 of
 * an X.509 RSA public key). A file that fails the check is deleted and answered unsuccessful.
 */
public final class NetUnzipTask {

    private final DirConfig dirConfig;
    private final HttpClient httpClient;
    private final TaskStat stat;
    private final UpdateConfigItem configItem;
    private final String signatureKey;
    public final Loader logic = new Loader();

    public NetUnzipTask(DirConfig dirConfig, HttpClient httpClient, TaskStat stat, UpdateConfigItem configItem, String signatureKey) {
        this.dirConfig = dirConfig;
        this.httpClient = httpClient;
        this.stat = stat;
        this.configItem = configItem;
        this.signatureKey = signatureKey;
    }

    public final class Loader {

        public Object get() {
            return new NetUnzipResult();
        }

        public final class NetUnzipResult {

            public UnzipResult process() throws Exception {
                UnzipResult.NetConfigItem item = new UnzipResult.NetConfigItem(
                        configItem.getConfig_code(), configItem.getType(), configItem.getVersion());
                // A null url throws before anything is created in the temp dir.
                if (configItem.getUrl() == null) {
                    throw new IOException("no file url for " + item.configId);
                }
                dirConfig.tempDir.mkdirs();
                // The name depends only on code and version, so a repeated download of the same
                // item reuses the same temp path.
                File temp = new File(dirConfig.tempDir, item.configId + "_" + item.version + ".tmp");
                httpClient.download(configItem.getUrl(), temp);
                stat.reportStatus(1, null);
                // The whole file is read into memory for the signature check.
                if (!verify(Files.readAllBytes(temp.toPath()))) {
                    temp.delete();
                    stat.recordException(new SecurityException("signature of " + item.configId + " does not match the key"));
                    // The answer still names the deleted temp file. Its success false is what
                    // tells the caller not to place it.
                    return new UnzipResult(false, item, dirConfig.tempDir.getPath(), temp);
                }
                stat.reportStatus(2, null);
                return new UnzipResult(true, item, dirConfig.tempDir.getPath(), temp);
            }

            private boolean verify(byte[] data) throws Exception {
                // A missing sign counts as a failed check, not as an error.
                if (configItem.getSign() == null) {
                    return false;
                }
                // signatureKey must be Base64 text of an X.509 RSA public key. Text that is not
                // such a key makes generatePublic throw, and process throws with it.
                PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                        new X509EncodedKeySpec(Base64.decode(signatureKey, Base64.DEFAULT)));
                Signature signature = Signature.getInstance("SHA256withRSA");
                signature.initVerify(key);
                signature.update(data);
                // The sign is Base64 text too; for example, the test signs with the private key
                // and encodes the result with NO_WRAP.
                return signature.verify(Base64.decode(configItem.getSign(), Base64.DEFAULT));
            }
        }
    }
}
