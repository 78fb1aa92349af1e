package arz.comone.ui.config;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import cn.fuego.uush.R;

/**
 * A tip dialog of the configuring screens: a title, the given content layout below it and an OK
 * button that closes it. Touching outside also closes it.
 */
public class ConfigTipDialog extends Dialog {

    private final String title;
    private final int contentLayoutResId;

    /**
     * @param title              text of the title
     * @param contentLayoutResId layout inflated as the dialog's content
     */
    public ConfigTipDialog(Context context, String title, int contentLayoutResId) {
        super(context);
        this.title = title;
        this.contentLayoutResId = contentLayoutResId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.config_tip_dialog);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setCanceledOnTouchOutside(true);

        TextView titleTV = (TextView) findViewById(R.id.config_tip_dialog_title_tv);
        titleTV.setText(title);

        ViewGroup contentLayout = (ViewGroup) findViewById(R.id.config_tip_dialog_content_layout);
        LayoutInflater.from(getContext()).inflate(contentLayoutResId, contentLayout, true);

        findViewById(R.id.config_tip_dialog_confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
