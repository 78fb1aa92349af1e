/*
 * Keeps the fixed, ordered list of fragment classes shown as main-screen tabs and maps a class to
 * its position in it.
 */
package arz.comone.ui;

import arz.comone.ui.album.AlbumFragment;
import arz.comone.ui.album.StewardFragment;
import arz.comone.ui.camera.Camera2Fragment;
import arz.comone.ui.smart.SmartFragment;
import arz.comone.ui.user.UserInfoFragment;

public class MainContainerInfo {
    private static Class[] fragments = new Class[]{
            Camera2Fragment.class, AlbumFragment.class, SmartFragment.class, StewardFragment.class,
            UserInfoFragment.class};

    /**
     * 获得默认页
     */
    public static int getDefaultPageIndex() {
        return getIndexByClass(Camera2Fragment.class);
    }

    /**
     * Matches by class identity, e.g. SmartFragment gives 2; an unlisted class gives 0, the
     * default Camera2Fragment's index.
     */
    public static int getIndexByClass(Class fragmentClass) {
        for (int i = 0; i < fragments.length; i++)
            if (fragmentClass == fragments[i])
                return i;
        return 0;
    }

    public static Class[] getFragments() {
        return fragments;
    }
}
