package projectdemo.smsf.com.projecttemplate.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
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
import projectdemo.smsf.com.projecttemplate.ui.activity.DiaryTest;

public class AttachmentMarkerTest extends AppTest {
    static String upload(byte[] data) throws Exception {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("DeviceId", "x")
                .addFormDataPart("AttachmentType", "p.png", RequestBody.create(MediaType.parse("image/png"), data)).build();
        Request r = new Request.Builder().url("http://api.example/api/Attachment/UploadFile").post(body).build();
        try (okhttp3.Response res = new OkHttpClient().newCall(r).execute()) {
            return JSON.parseObject(res.body().string()).getJSONObject("Data").getString("Url");
        }
    }

    static byte[] bytes(String s) { return s.getBytes(java.nio.charset.StandardCharsets.US_ASCII); }

    @Test
    public void downloadsLoseALeadingMarkerAndNothingElse() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        byte[] png = DiaryTest.fetch(DiaryTest.PNG), marker = bytes("snmi.attachment.end.append");
        byte[] marked = Arrays.copyOf(marker, marker.length + png.length);
        System.arraycopy(png, 0, marked, marker.length, png.length);
        byte[] lateMarker = bytes("x.snmi.attachment.end.append.x"), tiny = bytes("tiny");
        File dir = new File(c.getExternalCacheDir(), ".nomedia");
        List<BiConsumer<String, ImageView>> getters = Arrays.asList(new ShowNinePicturesAdapter(c, new ArrayList<>())::getBitmap,
                new YBJGridViewAdapter(c, new ArrayList<>())::getBitmap);
        byte[][][] cases = {{marked, png}, {png, png}, {lateMarker, lateMarker}, {tiny, tiny}};
        for (BiConsumer<String, ImageView> getter : getters) {
            for (byte[][] k : cases) {
                String url = upload(k[0]);
                List<String> before = dir.exists() ? Arrays.asList(dir.list()) : new ArrayList<>();
                getter.accept(url, new ImageView(c));
                waitFor("download of " + url, () -> {
                    File[] now = dir.listFiles();
                    if (now != null) for (File f : now) {
                        try {
                            if (!before.contains(f.getName()) && Arrays.equals(k[1], Files.readAllBytes(f.toPath()))) return true;
                        } catch (java.io.IOException e) { throw new RuntimeException(e); }
                    }
                    return false;
                });
            }
        }
    }
}
