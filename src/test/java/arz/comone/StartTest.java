package arz.comone;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import arz.comone.account.Accounts;
import arz.comone.dao.MemoryCache;
import arz.comone.ui.MainContainerAty;
import arz.comone.ui.camera.Camera2Fragment;
import arz.comone.ui.login.LoginAty;
import arz.comone.ui.splash.SplashAty;
import arz.comone.utils.cache.AppCache;

import cn.fuego.uush.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start, as the host does it: the Application, then the launcher SplashAty, on to the screen it
 * hands over to. Run alone it is the README's start command; it prints the screen reached and saves
 * a screenshot of it to target/start-screen.png.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Rule
    public final TestUser.FreshStart fresh = new TestUser.FreshStart();

    @Test
    public void freshInstallHandsOverToLogin() throws Exception {
        SplashAty splash = Robolectric.buildActivity(SplashAty.class).setup().get();
        for (int i = 0; i < 8 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginAty.class.getName(), next.getComponent().getClassName());

        LoginAty login = Robolectric.buildActivity(LoginAty.class, next).setup().get();
        System.out.println("Screen reached: " + login.getClass().getName());
        View root = login.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        root.draw(new Canvas(shot));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /** Back during the count-down closes the splash, and no next screen opens after it. */
    @Test
    public void splashClosedDuringCountDownOpensNothing() {
        ActivityController<SplashAty> controller = Robolectric.buildActivity(SplashAty.class).setup();
        SplashAty splash = controller.get();
        String three = String.format(splash.getString(R.string.splash_time_countdown), 3);
        TestWait.until(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the count-down runs
            return three.equals(((TextView) splash.findViewById(R.id.splash_factory_poster_time_count_tv)).getText().toString());
        }, 10000);
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).peekNextStartedActivity());
    }

    /** After a login and a restart of the app, the splash opens the main screen on the camera tab. */
    @Test
    public void afterLoginHandsOverToCameraTab() {
        Accounts.logIn(TestUser.newPhoneUser(), TestUser.PASSWORD);
        // The restart: memory is empty and the application loads the stored login.
        MemoryCache.setToken(null);
        AppCache.getInstance().load();

        SplashAty splash = Robolectric.buildActivity(SplashAty.class).setup().get();
        TestWait.until(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the poster's count-down
            return shadowOf(splash).peekNextStartedActivity() != null;
        }, 10000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainContainerAty.class.getName(), next.getComponent().getClassName());
        MainContainerAty main = Robolectric.buildActivity(MainContainerAty.class, next).setup().get();
        assertTrue(main.getSupportFragmentManager()
                .findFragmentById(R.id.main_container_fragment_container_f_layout) instanceof Camera2Fragment);
    }
}
