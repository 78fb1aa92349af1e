/*
 * Builds MediaPSActivity on a red 64×48 JPEG written into the screenshot folder, applies the third
 * filter, then adds a caption under both templates. Each caption passes through a separately built
 * CaptionActivity, and its result is fed back into the editor. Share writes the composed picture
 * into the cache folder, and the test decodes that file and checks its size and colour.
 */
package arz.comone.album;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import arz.comone.AppTestRunner;
import arz.comone.TestUser;
import arz.comone.ui.album.CaptionActivity;
import arz.comone.ui.album.MediaPSActivity;
import arz.comone.utils.cache.AppCache;

import cn.fuego.uush.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A snapshot gets a filter and a typed caption (news, then movie template), and the composed picture is written for sharing. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditTest {

    @Test
    public void filterAndCaptionMakeANewPicture() {
        AlbumUser.logIn();
        // The file name under the screenshot path is the one MediaPSActivity receives through the
        // srcPicPath extra.
        String src = AlbumUser.picture(AppCache.getInstance().getScreenPath() + "/SHOT_PIC_ps.jpg", Color.RED);
        Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MediaPSActivity.class)
                .putExtra("srcPicPath", src).putExtra("srcPicType", MediaPSActivity.PIC_TYPE_NORMAL);
        MediaPSActivity ps = Robolectric.buildActivity(MediaPSActivity.class, open).setup().get();

        // the filters are made in the background; the thumbnails take clicks once they are ready
        AlbumUser.until(() -> ps.findViewById(R.id.mdeia_ps_filter3_btn).hasOnClickListeners());
        // Clicking only after the listener is set makes sure the filter is really applied and the
        // click is not dropped.
        TestUser.click(ps, R.id.mdeia_ps_filter3_btn);

        // a typed caption on the news template, then on the movie template
        for (int template : new int[]{R.id.media_ps_type_news_rb, R.id.media_ps_type_movie_rb}) {
            // Picks the template first, because the caption button that follows applies to the
            // template currently selected.
            TestUser.click(ps, template);
            TestUser.click(ps, R.id.media_ps_add_text_news_layout_btn);
            // The editor asks for the caption with a request for a result, and the same intent is
            // used to build CaptionActivity.
            Intent captionIntent = shadowOf(ps).getNextStartedActivityForResult().intent;
            CaptionActivity caption = Robolectric.buildActivity(CaptionActivity.class, captionIntent).setup().get();
            ((EditText) caption.findViewById(R.id.media_caption_input_et)).setText("Hello");
            // Save finishes CaptionActivity with RESULT_OK and a result intent, which the next two
            // lines check and pass on.
            caption.getSaveButton().performClick();
            assertTrue(caption.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(caption).getResultCode());
            // Hands the caption's code and intent to the editor as the answer to its request, the
            // way Android returns a result.
            shadowOf(ps).receiveResult(captionIntent, shadowOf(caption).getResultCode(), shadowOf(caption).getResultIntent());
        }

        File cache = new File(AppCache.getInstance().getCachePath());
        TestUser.click(ps, R.id.media_ps_share_btn);
        // Only files named with the Shared_PIC_ prefix count, so other files in the cache folder
        // do not affect the count.
        File[] made = cache.listFiles((dir, name) -> name.startsWith("Shared_PIC_"));
        assertNotNull(made);
        // Exactly one shared file means the share click wrote a single picture.
        assertEquals(1, made.length);
        Bitmap result = BitmapFactory.decodeFile(made[0].getAbsolutePath());
        // Width 64 matches the source bitmap that AlbumUser.picture made, so the composed picture
        // keeps the source size.
        assertEquals(64, result.getWidth());
        // Point (32, 20) lies inside the 64×48 picture. On the red source, red is 255 and green is
        // 0, so nearly equal red and green with red under 200 cannot be the unfiltered source.
        int middle = result.getPixel(32, 20);
        // grey (the third filter) instead of the red source
        assertTrue(Math.abs(Color.red(middle) - Color.green(middle)) < 8 && Color.red(middle) < 200);
    }
}
