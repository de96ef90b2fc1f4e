/*
 * Tests the getBitmap download path of ShowNinePicturesAdapter and YBJGridViewAdapter, which save
 * pictures into the .nomedia folder of the external cache. Pictures are uploaded to LoveServer
 * with upload() and passed to each adapter's getBitmap through getters(). The test then polls the
 * folder with copies() for a new file holding the expected bytes. One test checks that a leading
 * marker text is stripped and nothing else is. Another checks that a late answer for a cell's old
 * address does not replace the picture it now shows. The third checks that downloads started in
 * the same millisecond get separate files.
 */
package projectdemo.smsf.com.projecttemplate.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import projectdemo.smsf.com.projecttemplate.AppTest;
import projectdemo.smsf.com.projecttemplate.R;
import projectdemo.smsf.com.projecttemplate.ui.activity.DiaryTest;

import static org.junit.Assert.assertSame;

public class AttachmentMarkerTest extends AppTest {
    public static String upload(byte[] data) throws Exception {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("DeviceId", "x")
                .addFormDataPart("AttachmentType", "p.png", RequestBody.create(MediaType.parse("image/png"), data)).build();
        // The JSON answer carries the uploaded file's address under Data.Url, which the adapters
        // then download.
        Request r = new Request.Builder().url("http://api.example/api/Attachment/UploadFile").post(body).build();
        try (okhttp3.Response res = new OkHttpClient().newCall(r).execute()) {
            return JSON.parseObject(res.body().string()).getJSONObject("Data").getString("Url");
        }
    }

    public static byte[] bytes(String s) { return s.getBytes(java.nio.charset.StandardCharsets.US_ASCII); }

    /**
     * A missing folder counts as empty, so the first before-list of a run is empty.
     */
    public static List<String> names(File dir) { return dir.exists() ? Arrays.asList(dir.list()) : new ArrayList<>(); }

    /** How many files of dir, not named in before, hold just these bytes. */
    public static int copies(File dir, List<String> before, byte[] content) {
        int n = 0;
        for (String f : names(dir)) {
            try {
                // Files listed in before are skipped, so a copy saved by an earlier case cannot
                // satisfy a later wait.
                if (!before.contains(f) && Arrays.equals(content, Files.readAllBytes(new File(dir, f).toPath()))) n++;
            } catch (java.io.IOException e) { throw new RuntimeException(e); }
        }
        return n;
    }

    static List<BiConsumer<String, ImageView>> getters(Context c) {
        // Each getter is a method reference on a fresh adapter with an empty list, so both
        // adapters run the same cases.
        return Arrays.asList(new ShowNinePicturesAdapter(c, new ArrayList<>())::getBitmap, new YBJGridViewAdapter(c, new ArrayList<>())::getBitmap);
    }

    @Test
    public void downloadsLoseALeadingMarkerAndNothingElse() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        byte[] png = DiaryTest.fetch(DiaryTest.PNG), marker = bytes("snmi.attachment.end.append");
        // marked is the marker bytes followed by the PNG: the first marker.length bytes, then
        // png.length more.
        byte[] marked = Arrays.copyOf(marker, marker.length + png.length);
        System.arraycopy(png, 0, marked, marker.length, png.length);
        // A marker that is not at the start, and a file shorter than the marker, must both be
        // saved unchanged.
        byte[] lateMarker = bytes("x.snmi.attachment.end.append.x"), tiny = bytes("tiny");
        File dir = new File(c.getExternalCacheDir(), ".nomedia");
        // Each case pairs the uploaded bytes with the bytes expected in the saved file; only the
        // first case differs.
        byte[][][] cases = {{marked, png}, {png, png}, {lateMarker, lateMarker}, {tiny, tiny}};
        for (BiConsumer<String, ImageView> getter : getters(c)) {
            for (byte[][] k : cases) {
                String url = upload(k[0]);
                List<String> before = names(dir);
                getter.accept(url, new ImageView(c));
                waitFor("download of " + url, () -> copies(dir, before, k[1]) > 0);
            }
        }
    }

    @Test
    public void aReusedCellShowsNoLateDownloadOfItsOldPicture() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        byte[] png = DiaryTest.fetch(DiaryTest.PNG), marker = bytes("snmi.attachment.end.append");
        File dir = new File(c.getExternalCacheDir(), ".nomedia");
        for (BiConsumer<String, ImageView> getter : getters(c)) {
            // A listening socket with a backlog of 1 is not accepted until later, so the old
            // download hangs while the new one finishes.
            try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                ImageView cell = new ImageView(c);
                getter.accept("http://127.0.0.1:" + slow.getLocalPort() + "/old.png", cell);
                getter.accept(upload(png), cell);
                // Glide stores its target in this tag once the new picture is bound; the value is
                // kept so it can be compared after the old answer lands.
                waitFor("new picture", () -> cell.getTag(R.id.glide_custom_view_target_tag) != null);
                Object shown = cell.getTag(R.id.glide_custom_view_target_tag);
                List<String> before = names(dir);
                // Only now is the old request answered, with a hand-written HTTP response carrying
                // the marker plus the PNG, so it completes after the new picture.
                try (Socket s = slow.accept(); OutputStream out = s.getOutputStream()) {
                    out.write(bytes("HTTP/1.1 200 OK\r\nContent-Length: " + (marker.length + png.length) + "\r\nConnection: close\r\n\r\n"));
                    out.write(marker);
                    out.write(png);
                    waitFor("old picture", () -> copies(dir, before, png) > 0);
                }
                // The same target must still be in the tag: the late old download was saved to a
                // file but did not rebind the reused cell.
                assertSame(shown, cell.getTag(R.id.glide_custom_view_target_tag));
            }
        }
    }

    @Test
    @Config(instrumentedPackages = "projectdemo.smsf.com.projecttemplate.adapter.ShowNinePicturesAdapter") // its clock stands still
    public void cellsBoundInOneMillisecondGetFilesOfTheirOwn() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        File dir = new File(c.getExternalCacheDir(), ".nomedia");
        byte[][] pics = {bytes("one"), bytes("two"), bytes("three")};
        List<String> before = names(dir);
        ShowNinePicturesAdapter grid = new ShowNinePicturesAdapter(c, new ArrayList<>());
        for (byte[] p : pics) grid.getBitmap(upload(p), new ImageView(c));
        // The sum reaches 3 only when each text has its own new file.
        waitFor("own files", () -> copies(dir, before, pics[0]) + copies(dir, before, pics[1]) + copies(dir, before, pics[2]) == 3);
    }
}
