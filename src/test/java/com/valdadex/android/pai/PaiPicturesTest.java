/*
 * Covers full-screen pictures. A pai detail's image opens a PhotoViewDialog that must survive the
 * activity being recreated and must close on tap. ImagePreviewActivity saves the shown picture
 * only once storage permission is granted. A pai's pictures are set by editing its stored row
 * before the detail opens.
 */
package com.valdadex.android.pai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.Screens;
import com.valdadex.android.activity.ImagePreviewActivity;
import com.valdadex.android.activity.PaiDetails;
import com.valdadex.android.core.UserSession;
import com.valdadex.android.fragment.PhotoViewDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** Looking at pictures: a pai's picture full screen, the preview with saving. */
@RunWith(RobolectricTestRunner.class)
public class PaiPicturesTest extends PaiTestBase {

    /**
     * Looks only among the child fragments of each fragment the activity holds, one level down,
     * and returns the first PhotoViewDialog found or null when none is shown.
     */
    static PhotoViewDialog shownDialog(AppCompatActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (child instanceof PhotoViewDialog) return (PhotoViewDialog) child;
            }
        }
        return null;
    }

    @Test
    public void aPictureOfAPaiOpensFullScreenFromTheDetail() throws Exception {
        // Giving pai 202 two pictures makes the detail show the 1/2 counter, which open waits for.
        server.store.find("pais", "id", "202").put("pics", Arrays.asList("/img/p202a.png", "/img/p202b.png"));
        AppCompatActivity detail = (AppCompatActivity) PaiDetailsTest.open("202", "看着就暖和", "1/2");
        Screens.tap(detail.findViewById(R.id.item_recipedetail_viewpager_image));
        assertTrue(Screens.waitUntil(() -> shownDialog(detail) != null && shownDialog(detail).getView() != null));
        // The dialog's own counter puts spaces around the slash, unlike the detail's.
        assertTrue(Screens.texts(shownDialog(detail).getView()).contains("1 / 2"));
    }

    @Test
    public void aPictureShownFullScreenStaysShownWhenTheScreenTurns() throws Exception {
        server.store.find("pais", "id", "202").put("pics", Arrays.asList("/img/p202a.png", "/img/p202b.png"));
        // Keeps the controller so the same activity can be recreated later, as a screen turn
        // would.
        ActivityController<? extends Activity> controller = Screens.start(new Intent(RuntimeEnvironment.getApplication(), PaiDetails.class).putExtra("id", "202"));
        AppCompatActivity detail = (AppCompatActivity) controller.get();
        assertTrue(Screens.waitUntil(() -> Screens.texts(detail).contains("1/2")));
        Screens.tap(detail.findViewById(R.id.item_recipedetail_viewpager_image));
        assertTrue(Screens.waitUntil(() -> shownDialog(detail) != null && shownDialog(detail).getView() != null));

        // recreate yields a new activity, so the dialog is looked up again there and must have
        // pages in its pager.
        AppCompatActivity turned = (AppCompatActivity) controller.recreate().get();
        assertTrue(Screens.waitUntil(() -> shownDialog(turned) != null && shownDialog(turned).getViewPager().getChildCount() > 0));
        PhotoViewDialog dialog = shownDialog(turned);
        // Tapping the inner view of the first page must close the dialog.
        Screens.tap(((ViewGroup) dialog.getViewPager().getChildAt(0)).getChildAt(0));
        assertTrue(Screens.waitUntil(() -> shownDialog(turned) == null));
    }

    @Test
    public void thePreviewSavesTheShownPictureOnlyWithStoragePermission() throws Exception {
        // indicator 1 selects the second of the two paths, shown as 2/2.
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(server.url() + "/img/p201.png", server.url() + "/img/p202.png"));
        Activity preview = Screens.start(new Intent(RuntimeEnvironment.getApplication(), ImagePreviewActivity.class)
                .putStringArrayListExtra("paths", paths).putExtra("indicator", 1)).get();
        assertTrue(Screens.texts(preview).contains("2/2"));

        Screens.tap(preview.findViewById(R.id.lay_image_preview_save));
        ShadowActivity.PermissionsRequest asked = shadowOf(preview).getLastRequestedPermission();
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // Answers the request as denied by calling onRequestPermissionsResult directly with the
        // request's own code and permission names.
        preview.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        assertEquals("您已关闭了读写SD卡权限，可在设置 --> 应用管理 中开启", ShadowToast.getTextOfLatestToast());
        File folder = new File(UserSession.getMscDir(), "好味道");
        // A refused save must write nothing: the folder is either absent or empty.
        assertTrue(!folder.exists() || folder.list().length == 0);

        // Once granted, a second tap saves without asking and leaves exactly one file in the
        // folder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        Screens.tap(preview.findViewById(R.id.lay_image_preview_save));
        assertTrue(Screens.waitUntil(() -> "已保存到相册".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, folder.list().length);
    }
}
