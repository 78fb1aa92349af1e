/*
 * Drives FamilyMemberActivity under Robolectric as the signed-in test account, reading the grid
 * through names() and answering dialogs through confirmPopup(). The first test passes control to
 * SmartCameraActivity and back by pausing and then resuming the family controller, and the grid
 * shows the new member only after that resume. The second test seeds a member through the REST
 * client and checks the tip shown after the rename is refused. Each wait goes through
 * AlbumUser.until, so posts the app delays on the main looper still get to run.
 */
package arz.comone.album;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import arz.comone.AppTestRunner;
import arz.comone.TestUser;
import arz.comone.beans.FacePersonBean;
import arz.comone.beans.FacePersonSetBean;
import arz.comone.ui.smart.FamilyMemberActivity;
import arz.comone.ui.smart.SmartCameraActivity;

import cn.fuego.uush.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The family member screen makes the face group, adds a member by a photo, renames and deletes it. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceMemberTest {

    /**
     * Presses the confirm button of the newest dialog; the delete flow calls it twice because a
     * second dialog follows the first.
     */
    private static void confirmPopup() {
        TestUser.latestPopup().findViewById(R.id.dialog_confirm_btn).performClick();
    }

    /**
     * Builds one token per adapter item, each ending in ';'. The trailing add tile reports
     * isLastOne and is written as "+", so a grid holding one member "Grandma" reads "Grandma;+;"
     * and an empty grid reads "+;".
     */
    private static String names(GridView grid) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            FacePersonSetBean p = (FacePersonSetBean) grid.getAdapter().getItem(i);
            sb.append(p.isLastOne() ? "+" : p.getPerson().getPerson_nick_name()).append(';');
        }
        return sb.toString();
    }

    @Test
    public void addRenameAndDeleteAMember() throws Exception {
        AlbumUser.logIn();
        ActivityController<FamilyMemberActivity> family = Robolectric.buildActivity(FamilyMemberActivity.class).setup();
        FamilyMemberActivity members = family.get();
        GridView grid = (GridView) members.findViewById(R.id.smart_family_member_grid_view);
        TextView count = (TextView) members.findViewById(R.id.smart_tip_text_view);
        // A count of one means only the add tile is present, so the face group exists but has no
        // members yet.
        AlbumUser.until(() -> grid.getAdapter().getCount() == 1);
        assertEquals("+;", names(grid));

        // the add tile, the how-to tip, then the camera screen with a picked photo and a name
        AlbumUser.items(members, R.id.item_iv_face_head_icon).get(0).performClick();
        // The how-to tip has to be dismissed through its button before the camera screen is
        // started for a result.
        TestUser.latestPopup().findViewById(R.id.pop_win_btn_camera_i_see).performClick();
        // The camera screen is not launched on its own, so the test reads the started intent and
        // builds SmartCameraActivity itself from that intent.
        Intent open = shadowOf(members).getNextStartedActivityForResult().intent;
        assertEquals(SmartCameraActivity.class.getName(), open.getComponent().getClassName());
        // Pausing the family screen while the camera screen is in front lets the later resume()
        // trigger the reload that shows the new member.
        family.pause();
        SmartCameraActivity camera = Robolectric.buildActivity(SmartCameraActivity.class, open).setup().get();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        AlbumUser.picture(photo.getAbsolutePath(), Color.BLUE);
        TestUser.click(camera, R.id.smart_camera_pick_photo_btn);
        Intent pick = shadowOf(camera).getNextStartedActivityForResult().intent;
        // Feeds the photo file's Uri back as the picker's result, in the same way a gallery would
        // answer the pick request.
        shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        AlbumUser.until(() -> ((android.widget.ImageView) camera.findViewById(R.id.smart_camera_photo_iv)).getDrawable() != null);
        ((EditText) camera.findViewById(R.id.smart_camera_name_et)).setText("Grandma");
        TestUser.click(camera, R.id.smart_camera_add_btn);
        // Adding is done once the camera screen has set RESULT_OK; the confirm dialog only appears
        // after that point.
        AlbumUser.until(() -> shadowOf(camera).getResultCode() == Activity.RESULT_OK);
        confirmPopup();
        assertTrue(camera.isFinishing());

        family.resume();
        AlbumUser.until(() -> grid.getAdapter().getCount() == 2);
        assertEquals("Grandma;+;", names(grid));
        // The new member carries exactly one face, namely the one taken from the picked photo.
        assertEquals(1, ((FacePersonSetBean) grid.getAdapter().getItem(0)).getFace_set().size());
        // The tip text includes the member count, which is 1 at this point.
        assertTrue(count.getText().toString().contains("1"));

        // rename
        AlbumUser.items(members, R.id.item_r_layout_btn_face_edit).get(0).performClick();
        // The rename box is a PopupWindow and not a dialog, so the test takes it from the
        // application shadow.
        PopupWindow rename = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) rename.getContentView().findViewById(R.id.et_face_input_name)).setText("Granny");
        rename.getContentView().findViewById(R.id.btn_face_complete).performClick();
        // A newer popup window replacing the rename box shows that the server has answered. Only
        // after that can the confirm dialog be pressed.
        AlbumUser.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != rename);
        confirmPopup();
        AlbumUser.until(() -> names(grid).equals("Granny;+;"));

        // delete
        AlbumUser.items(members, R.id.item_r_layout_btn_face_delete).get(0).performClick();
        // The first confirm accepts the delete. The popup captured just below is the one in front
        // after that click.
        confirmPopup();
        PopupWindow warning = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Waits until a further popup replaces that one, and then confirms that popup as well.
        AlbumUser.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != warning);
        confirmPopup();
        // Back to "+;": the member is gone and only the add tile is left.
        AlbumUser.until(() -> names(grid).equals("+;"));
    }

    @Test
    public void aRefusedRenameIsReportedAsFailed() {
        AlbumUser.logIn();
        ActivityController<FamilyMemberActivity> family = Robolectric.buildActivity(FamilyMemberActivity.class).setup();
        FamilyMemberActivity members = family.get();
        GridView grid = (GridView) members.findViewById(R.id.smart_family_member_grid_view);
        AlbumUser.until(() -> grid.getAdapter().getCount() == 1);
        // Only the nick name is set on the bean, and it goes straight to the server so that a
        // member exists before the rename.
        FacePersonBean grandma = new FacePersonBean();
        grandma.setPerson_nick_name("Grandma");
        TestUser.rest().addFacePerson(TestUser.request(grandma)).toBlocking().first();
        // Pause and resume make the screen reload, so the member seeded through the REST client
        // shows up in the grid.
        family.pause().resume();
        AlbumUser.until(() -> names(grid).equals("Grandma;+;"));

        // the name emptied, which the server refuses
        AlbumUser.items(members, R.id.item_r_layout_btn_face_edit).get(0).performClick();
        PopupWindow rename = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) rename.getContentView().findViewById(R.id.et_face_input_name)).setText("");
        // The name field was set to an empty string before this click.
        rename.getContentView().findViewById(R.id.btn_face_complete).performClick();
        // The rename box being replaced by a newer popup marks the server's answer.
        AlbumUser.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != rename);
        // The refusal shows up as the modify-name-failed tip in the newest dialog.
        assertEquals(members.getString(R.string.smart_face_tip_modify_name_failed),
                ((TextView) TestUser.latestPopup().findViewById(R.id.dialog_tip_tv)).getText().toString());
    }
}
