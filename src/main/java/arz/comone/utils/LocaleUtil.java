/*
 * Holds one shared list of three offered languages and works out which one the user wants: the
 * saved code if there is one, else the phone's language, else English. A language is applied by
 * changing the default Locale and the application Resources configuration, which only affects
 * screens created afterwards. switchLanguage saves the code, applies it, clears every bean's
 * selected flag and restarts the main screen in a new task.
 */
package arz.comone.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;

import arz.comone.AppComOne;
import arz.comone.constant.LanguageTypeEnum;
import arz.comone.dao.sp.SharedPrefUtil;
import arz.comone.ui.MainContainerAty;
import arz.comone.ui.MainContainerInfo;
import arz.comone.ui.user.LanguageBean;
import arz.comone.ui.user.UserInfoFragment;

import cn.fuego.uush.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 界面语言：可选语言列表、用户选择的语言及其生效
 * <p>
 * The choice is kept under SP_KEY_LANGUAGE in SharedPrefUtil. Without a choice the phone's language
 * is used when the app offers it, English otherwise.
 */
public class LocaleUtil {

    /**
     * The value saved under this key is a bean code string, compared with getCode() when the
     * choice is read back.
     */
    private static final String SP_KEY_LANGUAGE = "key_user_language";

    /**
     * Created on first use inside the synchronized getInstance, so a process has only one list.
     */
    private static LocaleUtil instance;

    /**
     * The beans are shared and mutable, so a selected flag set by one caller is seen by every
     * caller of getLanguageList.
     */
    private final List<LanguageBean> languageList = new ArrayList<>();

    public static synchronized LocaleUtil getInstance() {
        if (instance == null) {
            instance = new LocaleUtil();
        }
        return instance;
    }

    private LocaleUtil() {
        // The names are written in their own language, so they read the same in every locale.
        languageList.add(new LanguageBean(LanguageTypeEnum.ZH.getStrValue(), "简体中文", R.drawable.language_flag_zh));
        languageList.add(new LanguageBean(LanguageTypeEnum.EN.getStrValue(), "English", R.drawable.language_flag_en));
        languageList.add(new LanguageBean(LanguageTypeEnum.TH.getStrValue(), "ภาษาไทย", R.drawable.language_flag_th));
    }

    /**
     * 可选语言列表（共享的同一组对象）
     */
    public List<LanguageBean> getLanguageList() {
        return languageList;
    }

    /**
     * 用户选择的语言；未选择时为手机语言（应用不支持时为英文）
     */
    public static LanguageBean getUserSetLocale() {
        String code = null;
        SharedPrefUtil sp = SharedPrefUtil.getInstance();
        // A missing preferences instance, or a saved value that is not a String, counts as no
        // choice and leads to the phone's language.
        if (sp != null) {
            Object saved = sp.get(SP_KEY_LANGUAGE);
            if (saved instanceof String) {
                code = (String) saved;
            }
        }
        if (ValidatorUtil.isEmpty(code)) {
            // getLanguage gives only the language part of the locale, and each bean code must
            // equal it exactly for a match.
            code = Locale.getDefault().getLanguage();
        }
        // Example: for a phone language "fr" no bean matches, the loop finishes, and the English
        // bean remembered along the way is returned.
        LanguageBean english = null;
        for (LanguageBean bean : getInstance().getLanguageList()) {
            if (bean.getCode().equals(code)) {
                return bean;
            }
            if (LanguageTypeEnum.EN.getStrValue().equals(bean.getCode())) {
                english = bean;
            }
        }
        return english;
    }

    /**
     * 使该语言在应用内生效（之后创建的界面使用它）
     */
    @SuppressWarnings("deprecation")
    public static void setLanguage(LanguageBean languageBean) {
        if (languageBean == null) {
            return;
        }
        Locale locale = new Locale(languageBean.getCode());
        // Also changes what Locale.getDefault returns elsewhere, including the fallback in
        // getUserSetLocale and the formatting in Llog.
        Locale.setDefault(locale);
        Resources resources = AppComOne.getInstance().getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        // The deprecated updateConfiguration changes the application Resources; activities that
        // already exist keep their text until they are recreated.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        Llog.info("语言生效:" + languageBean.getCode());
    }

    /**
     * 保存用户选择的语言，使之生效，并重新打开主界面（停留在"我的"页）
     */
    public static void switchLanguage(Activity activity, LanguageBean languageBean) {
        if (languageBean == null) {
            return;
        }
        // Saved first, so getUserSetLocale returns this choice from now on.
        SharedPrefUtil.getInstance().put(SP_KEY_LANGUAGE, languageBean.getCode());
        setLanguage(languageBean);
        for (LanguageBean bean : getInstance().getLanguageList()) {
            // The list is shared, so any selected flag still set would show up on the rebuilt
            // screens.
            bean.setSelected(false);
        }
        // CLEAR_TASK rebuilds every screen, so all of them show the new language.
        Intent intent = new Intent(activity, MainContainerAty.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Passes the tab index of UserInfoFragment so the new main screen opens on that tab.
        intent.putExtra(MainContainerAty.SELECTED_TAB, MainContainerInfo.getIndexByClass(UserInfoFragment.class));
        activity.startActivity(intent);
        activity.finish();
    }
}
