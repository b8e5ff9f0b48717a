package cn.mivirix.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.provider.Settings;
import app.crypto.PackManager;
import app.ime.AppServices;
import cn.mivirix.ime.HostExample;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

/** Packs and updates from the shell: the page's bridge calls, the events it gets, Android's download manager and installer. */
public class ShellPacksTest extends ShellHost {
    private static boolean got(String event, String payload) {
        return Page.scripts.contains("window.zcEvent && zcEvent(" + JSONObject.quote(event) + "," + payload + ")");
    }

    private JSONObject pack(ShellActivity shell, String id) throws Exception {
        JSONArray list = ok(shell, "packs.list", new JSONObject()).getJSONArray("value");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("id").equals(id)) return list.getJSONObject(i);
        }
        return null;
    }

    // The packs block: refresh lists the signed manifest; a download sends progress and ends installed; delete.
    @Test
    public void downloadsAndDeletesAPackWithProgressEvents() throws Exception {
        ShellActivity shell = open("/settings/language");
        PackManager packs = AppServices.INSTANCE.getVoicePacks(shell);
        // Before the privacy consent nothing is fetched or downloaded: the pack is only offered after it.
        ok(shell, "packs.download", new JSONObject().put("id", "handwriting-zh"));
        assertEquals(0, ok(shell, "packs.list", new JSONObject()).getJSONArray("value").length());
        ok(shell, "privacy.accept", new JSONObject());
        ok(shell, "packs.refresh", new JSONObject());
        until(() -> got("packs.changed", "{}"));
        JSONObject offered = pack(shell, "handwriting-zh");
        assertEquals("none", offered.getString("state"));
        assertEquals("handwriting", offered.getString("kind"));
        assertEquals("2026.01.15", offered.getString("version"));

        ok(shell, "packs.download", new JSONObject().put("id", "handwriting-zh"));
        until(() -> packs.getPackDir("handwriting-zh") != null);
        until(() -> got("packs.changed", "{\"id\":\"handwriting-zh\",\"progress\":100}"));
        assertEquals("installed", pack(shell, "handwriting-zh").getString("state"));
        File dir = packs.getPackDir("handwriting-zh");
        assertTrue(new File(dir, "ch_PP-OCRv5_rec_mobile.onnx").isFile());

        ok(shell, "packs.delete", new JSONObject().put("id", "handwriting-zh"));
        assertEquals("none", pack(shell, "handwriting-zh").getString("state"));
        until(() -> !dir.exists());
    }

    // The update block: check asks the download host; app.info then offers the newer version, or says why not.
    @Test
    public void theCheckFindsTheNewerVersion() throws Exception {
        ShellActivity shell = open("/user/about");
        String server = System.getProperty("mivirix.server");
        System.setProperty("mivirix.server", "http://127.0.0.1:1");
        try {
            ok(shell, "app.check", new JSONObject());
            until(() -> got("app.changed", "{}"));
        } finally {
            System.setProperty("mivirix.server", server);
        }
        JSONObject offline = ok(shell, "app.info", new JSONObject()).getJSONObject("value");
        assertEquals("连不上网络", offline.getString("error"));
        assertTrue(offline.isNull("latest"));

        Page.scripts.clear();
        ok(shell, "app.check", new JSONObject());
        until(() -> got("app.changed", "{}"));
        JSONObject info = ok(shell, "app.info", new JSONObject()).getJSONObject("value");
        assertFalse(info.getBoolean("checking"));
        assertTrue(info.isNull("error"));
        assertEquals("1.1.0", info.getJSONObject("latest").getString("versionName"));
        assertTrue(info.isNull("download"));
    }

    /** The update offered and its download handed to Android's download manager: the request it got. */
    private DownloadManager.Request download(ShellActivity shell) throws Exception {
        ok(shell, "app.check", new JSONObject());
        until(() -> got("app.changed", "{}"));
        ok(shell, "app.download", new JSONObject());
        long id = shell.getSharedPreferences("update_download", 0).getLong("id", -1);
        return shadowOf(shell.getSystemService(DownloadManager.class)).getRequest(id);
    }

    /** What the download manager writes at the request's destination: the package from its address, or other bytes. */
    private static File fetch(DownloadManager.Request request, byte[] instead) throws Exception {
        File part = new File(shadowOf(request).getDestination().getPath());
        byte[] body = instead;
        if (body == null) {
            try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
                body = in.readAllBytes();
            }
        }
        Files.write(part.toPath(), body);
        return part;
    }

    // Download: progress events while the system downloads, its completion notice, and the open shell installs.
    @Test
    public void aFinishedDownloadIsAnnouncedAndInstalled() throws Exception {
        ShellActivity shell = open("/user/about");
        DownloadManager.Request request = download(shell);
        ShadowDownloadManager.ShadowRequest row = shadowOf(request);
        until(() -> got("app.download", "{\"version\":\"1.1.0\",\"state\":\"downloading\",\"percent\":0}"));
        int size = HostExample.server.packs.update.length;
        row.setBytesSoFar(size / 2);
        until(() -> got("app.download", "{\"version\":\"1.1.0\",\"state\":\"downloading\",\"percent\":" + (size / 2 * 100 / size) + "}"));

        // The system's download manager: the file at the destination, the row marked successful, the broadcast.
        fetch(request, null);
        row.setBytesSoFar(size);
        row.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .setPackage(shell.getPackageName()).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, row.getId()));
        NotificationManager notices = shell.getSystemService(NotificationManager.class);
        until(() -> shadowOf(notices).getNotification(1072) != null);
        Notification done = shadowOf(notices).getNotification(1072);
        assertEquals("Z次方输入法新版本已下载", shadowOf(done).getContentTitle());
        Intent tap = shadowOf(done.contentIntent).getSavedIntent();
        assertTrue(tap.getBooleanExtra("cn.mivirix.installUpdate", false));

        // The shell's poll sees the download done and installs it: the package installer's answer comes back to the shell.
        until(() -> got("app.download", "{\"version\":\"1.1.0\",\"state\":\"done\",\"percent\":100}"));
        assertTrue(got("app.download", "{\"percent\":100,\"state\":\"downloading\",\"note\":\"正在核对安装包\"}"));
        until(() -> !ShellActivity.installing);
        ShadowLooper.shadowMainLooper().idle();
        assertArrayEquals(HostExample.server.packs.update, Files.readAllBytes(shell.getUpdater().apkFile.toPath()));
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShellActivity.class.getName(), answer.getComponent().getClassName());
    }

    // app.install: asks for the install permission first, refuses a damaged download with the app's message, then installs.
    @Test
    public void installRefusesADamagedDownload() throws Exception {
        ShellActivity shell = open("/user/about");
        DownloadManager.Request request = download(shell);
        File part = fetch(request, new byte[HostExample.server.packs.update.length]);

        shadowOf(shell.getPackageManager()).setCanRequestPackageInstalls(false);
        JSONObject asked = call(shell, "app.install", new JSONObject());
        assertEquals("请允许安装应用后再点一次安装", asked.getString("message"));
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(shell).getNextStartedActivity().getAction());

        shadowOf(shell.getPackageManager()).setCanRequestPackageInstalls(true);
        JSONObject refused = call(shell, "app.install", new JSONObject());
        assertEquals("文件校验失败", refused.getString("message"));
        assertFalse(part.exists());

        fetch(request, null);
        assertTrue(call(shell, "app.install", new JSONObject()).getBoolean("ok"));
        // The committed session's answer (the installer's status) comes back to the shell.
        assertEquals(ShellActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
