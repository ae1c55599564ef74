/*
 * Drives the skin page's get-skin sheet against a local HTTP server that answers every request
 * with the PNG bytes. It checks downloading into Documents/Skin Gallery, installing as custom.png
 * when SDK_INT is forced to Q, the "Failed Install" alert otherwise, and error toasts when the
 * server is down. It also checks that a name escaping the folder writes nothing. Each test gets a
 * fresh server, and stop() restores the SDK_INT that some tests overwrite.
 */
package com.valvonor.skinkarimjuegajogo;

import static com.valvonor.skinkarimjuegajogo.MainActivityTest.openSkin;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sun.net.httpserver.HttpServer;
import com.valvonor.skinkarimjuegajogo.adapter.SkinAdapter;
import com.valvonor.skinkarimjuegajogo.model.Skin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GetSkinTest {

    /**
     * Seven bytes served as each response body; saved files are compared against them byte for
     * byte.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
    /**
     * Captured when the test instance is built, before any test overwrites the static field, so
     * stop() can put it back.
     */
    private final int sdk = Build.VERSION.SDK_INT;
    private HttpServer server;
    private String url;

    @Before
    public void serveSkin() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler serves one fixed body with status 200 and its exact length for every path,
        // so the path in url is never checked.
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, PNG.length);
            exchange.getResponseBody().write(PNG);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/Steve.png";
    }

    @After
    public void stop() {
        server.stop(0);
        // SDK_INT is a static field that outlives a single test, so it must be restored or later
        // tests would run on a forced version.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    /** Opens the first skin's page, with the given name and this machine's server, and its sheet. */
    private SkinActivity openSheet(String name) {
        SkinActivity activity = openSkin(0);
        // This must follow openSkin, because MainActivity's onCreate there replaces the static
        // list with the asset list. Entry 0 is then swapped for one whose install value points at
        // the local server.
        SkinAdapter.mFilteredList.set(0, new Skin(name, url));
        activity.findViewById(R.id.getSkin).performClick();
        return activity;
    }

    private static void click(int id) {
        // Acts on the most recent dialog, so it works only while the sheet or alert being tested
        // is the latest one shown.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    private static String awaitToast() throws InterruptedException {
        // Polls up to 400 times at 25 ms, about 10 seconds, and idles the main looper each round
        // so toasts posted from background work get shown.
        for (int i = 0; i < 400 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private static File downloads() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "Skin Gallery");
    }

    private void assertSavedAndScanned() throws Exception {
        assertEquals("Save Success to Folder Skin Gallery", awaitToast());
        File[] saved = downloads().listFiles();
        assertEquals(1, saved.length);
        // The saved name must be "Steve.png", at least one digit, then ".png". For example
        // "Steve.png42.png" matches, but "Steve.png.png" does not.
        assertTrue(saved[0].getName().matches("Steve\\.png\\d+\\.png"));
        assertArrayEquals(PNG, Files.readAllBytes(saved[0].toPath()));
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the most recent broadcast is checked, and it must be a media scan of the saved
        // file.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved[0]), scan.getData());
    }

    @Test
    public void getSkinOpensTheSheetAndCloseDismissesIt() {
        openSheet("Steve.png");
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        click(R.id.closeDg);
        // Idling lets the dismissal posted by the close click run before visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sheet.isShowing());
    }

    @Test
    public void downloadSavesTheSkin() throws Exception {
        openSheet("Steve.png");
        click(R.id.skinDownload);
        assertSavedAndScanned();
    }

    @Test
    public void unreachableDownloadEndsInAnErrorToast() throws Exception {
        // Stopping the server before the click makes the connection fail, which the page is
        // expected to report in a toast naming ConnectException.
        server.stop(0);
        openSheet("Steve.png");
        click(R.id.skinDownload);
        // Taken right after the click, the latest dialog is the progress dialog, which must be
        // gone once the error toast appears.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(awaitToast().contains("ConnectException"));
        assertFalse(progress.isShowing());
    }

    @Test
    public void unreachableInstallBeforeAndroid11EndsInAnErrorToast() throws Exception {
        // Q is API 29, one below Android 11, so the install takes the path that writes custom.png
        // directly.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
        server.stop(0);
        openSheet("Steve.png");
        click(R.id.skinInstall);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(awaitToast().contains("ConnectException"));
        assertFalse(progress.isShowing());
    }

    @Test
    public void nameThatLeavesTheFolderWritesNothing() throws Exception {
        openSheet("../../Steve");
        click(R.id.skinDownload);
        assertTrue(awaitToast().contains("Invalid file name"));
        assertEquals(0, downloads().list().length);
        // Two levels above Documents/Skin Gallery is the storage root that "../../Steve" resolves
        // to, so no file starting with "Steve" may appear there.
        File root = downloads().getParentFile().getParentFile();
        assertEquals(0, root.list((dir, name) -> name.startsWith("Steve")).length);
    }

    @Test
    public void installOnAndroid11ShowsFailedInstallWhoseDownloadSaves() throws Exception {
        openSheet("Steve.png");
        click(R.id.skinInstall);
        // With SDK_INT left unchanged, install is expected to show this alert instead of writing,
        // and its positive button performs an ordinary download.
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Failed Install", ((TextView) alert.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertSavedAndScanned();
    }

    @Test
    public void installBeforeAndroid11WritesCustomPng() throws Exception {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
        openSheet("Steve.png");
        click(R.id.skinInstall);
        assertEquals("Install Success skin Steve", awaitToast());
        // The pre-Android-11 install target, relative to the external storage root.
        File custom = new File(Environment.getExternalStorageDirectory(), "games/com.mojang/minecraftpe/custom.png");
        assertArrayEquals(PNG, Files.readAllBytes(custom.toPath()));
    }
}
