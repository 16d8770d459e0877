package com.solvalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solvalor.core.MSCApiEx;
import com.solvalor.core.MyUIRequestListener;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.common.util.JsonUtils;
import com.upyun.api.utils.Uploader;
import com.upyun.api.utils.UpYunUtils;
import com.valdadex.android.Screens;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The older recipe editor's (RecipeUploadActivity) upload: its zip (pictures and a manifest) sent
 * to the cloud, then upload_uyupload with the cloud's answer; the server stores the recipe.
 */
public class OlderRecipeUploadTest extends ServerTest {
    /** The zip RecipeUploadActivity packs: the pictures (one colour each) and its manifest. */
    static File recipeZip(JSONObject manifest, String... pictures) throws Exception {
        File zip = File.createTempFile("recipe", ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            int color = Color.RED;
            for (String name : pictures) {
                out.putNextEntry(new ZipEntry(name));
                Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
                b.eraseColor(color += 0x2020);
                b.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            out.putNextEntry(new ZipEntry("manifest"));
            out.write(manifest.toJSONString().getBytes(StandardCharsets.UTF_8));
        }
        return zip;
    }

    @Test
    public void aRecipeZipSentToTheCloudIsStoredAsAPublishedRecipe() throws Exception {
        signIn("面点师傅", "secret2");
        JSONArray steps = new JSONArray();
        steps.add(new JSONObject().fluentPut("type", "pic").fluentPut("pic", "s1.jpg").fluentPut("text", "和面发酵"));
        steps.add(new JSONObject().fluentPut("type", "pic").fluentPut("pic", "s2.jpg").fluentPut("text", "擀开抹葱油"));
        steps.add(new JSONObject().fluentPut("type", "text").fluentPut("text", "卷起蒸熟"));
        JSONObject manifest = new JSONObject().fluentPut("name", "葱油花卷").fluentPut("cover", "cover.jpg").fluentPut("mood", "早饭")
                .fluentPut("tips", "").fluentPut("cuisine", "1").fluentPut("technics", "2").fluentPut("during", "2").fluentPut("level", "1")
                .fluentPut("cookers", "2").fluentPut("steps", steps)
                .fluentPut("supplies", JSONArray.parseArray("[{\"name\":\"面粉\",\"quantity\":\"300克\"},{\"name\":\"小葱\",\"quantity\":\"2根\"}]"))
                .fluentPut("supplies1", JSONArray.parseArray("[{\"name\":\"盐\",\"quantity\":\"少许\"}]"));
        File zip = recipeZip(manifest, "cover.jpg", "s1.jpg", "s2.jpg");
        // as MSCUPLoader sends it (its bucket, read from the app's hidden settings, is made up here)
        String policy = UpYunUtils.makePolicy("/recipe/" + UserSession.getUid() + "/1.zip", System.currentTimeMillis() / 1000 + 600, "recipes");
        String url = Uploader.upload(policy, UpYunUtils.signature(policy), "recipes", zip.getPath());

        String[] answer = new String[1];
        MSCApiEx.upload_uy_upload(RuntimeEnvironment.getApplication(), url, new MyUIRequestListener() {
            @Override
            public void onSuccess(Object data) {
                answer[0] = (String) data;
            }

            @Override
            public void onFailer(int errorCode) {
                answer[0] = "failed " + errorCode;
            }
        });
        assertTrue(Screens.waitUntil(() -> answer[0] != null));
        assertEquals("1", JsonUtils.json2HashMap(answer[0]).get("error_code"));
        JSONObject r = server.store.find("recipes", "title", "葱油花卷");
        assertEquals("1", r.getString("state"));
        assertEquals("面点师傅", server.store.user(r.getString("uid")).getString("username"));
        assertEquals("面粉、小葱、盐", r.getString("mainingredient"));
        assertEquals("蒸锅", r.getJSONObject("cookers").getString("2"));
        assertEquals(3, r.getJSONArray("steps").size());
        assertEquals("卷起蒸熟", r.getJSONArray("steps").getJSONObject(2).getString("note"));
        assertTrue(r.getJSONArray("steps").getJSONObject(1).getString("bigpic").startsWith("/upload/recipe/"));
        assertTrue(r.getString("cover").startsWith("/upload/recipe/"));
    }
}
