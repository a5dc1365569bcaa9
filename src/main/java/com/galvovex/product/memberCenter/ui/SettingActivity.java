/*
 * Builds the settings screen, where each change takes effect as soon as it is made, with no save
 * step. initViews reads each stored value into its switch or label and attaches a listener that
 * writes every change straight back. The font size is chosen in a dialog opened from the font-size
 * row. Stored sizes and list positions are mapped both ways through FONT_SIZES and fontSizeIndex.
 * setNightMode is public and static and takes the screen as an argument, so it works on any
 * BaseActivity.
 */
package com.galvovex.product.memberCenter.ui;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.base.BaseActivity;
import com.galvovex.product.push.MyGetuiIntentService;
import com.galvovex.product.push.MyPushService;
import com.galvovex.product.util.ViewUtils;
import com.galvovex.product.widget.ShSwitchView;
import com.igexin.sdk.PushManager;

/**
 * The app's settings, each kept where the rest of the app reads it:
 * <ul>
 * <li>push messages: prefs checkStateMsg.pushState (the splash starts push only when on, the push
 * receiver drops messages when off); switching on starts push at once;</li>
 * <li>night mode: ReaderApplication.isNightMode and prefs NightModeMsg.nightState, through
 * setNightMode;</li>
 * <li>pictures on Wi-Fi only: ReaderApplication.appConfig.restrictImageLoading, kept in prefs
 * readerMsg.restrictImageLoading;</li>
 * <li>article font size: prefs readerMsg.contentViewFontSize and the article page's cache entry
 * detailFontSize_siteID_&lt;siteId&gt;, in the article page's steps (-5, 0, 5, 10).</li>
 * </ul>
 */
public class SettingActivity extends BaseActivity {

    /** The article font sizes, in the order of R.array.font_size_values. */
    private static final int[] FONT_SIZES = {-5, 0, 5, 10};

    @Bind(R.id.setting_push_switch)
    ShSwitchView pushSwitch;
    @Bind(R.id.setting_night_switch)
    ShSwitchView nightSwitch;
    @Bind(R.id.setting_image_switch)
    ShSwitchView imageSwitch;
    @Bind(R.id.setting_font_size)
    TextView fontSizeText;

    /**
     * Opened once in initViews and reused by the image switch, the font-size dialog and the
     * font-size lookups; it is null until initViews runs.
     */
    private SharedPreferences readerPrefs;

    /**
     * Turns night mode on or off: the application flag, the stored switch, the card colour, and
     * the calling screen drawn in the new mode at once, its night mask (where it has one) shown or
     * hidden.
     */
    public static void setNightMode(BaseActivity activity, boolean nightMode) {
        ReaderApplication application = (ReaderApplication) activity.getApplication();
        // The application flag is set and then stored, so the running app and the stored switch
        // agree on the mode.
        application.isNightMode = nightMode;
        activity.getSharedPreferences("NightModeMsg", MODE_PRIVATE).edit().putBoolean("nightState", nightMode).apply();
        application.settings.setCardBackgroundColor(activity.getResources().getColor(
                nightMode ? R.color.card_bg_night : R.color.card_bg_day));
        // Restyles the calling screen's whole view tree from its decor view, so the screen changes
        // without being recreated.
        ViewUtils.applyStyle(activity, activity.getWindow().getDecorView(), application.getThemeMode());
        // Not every layout has a mask view, so a null result just skips that step.
        View mask = activity.findViewById(R.id.view_nightmode_mask);
        if (mask != null) {
            application.addNightMask(activity, mask);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.setting_activity;
    }

    @Override
    protected String getTitleText() {
        return "设置";
    }

    @Override
    protected void initViews() {
        // Must be set before the font-size lookup below and before any switch listener fires.
        readerPrefs = getSharedPreferences("readerMsg", MODE_PRIVATE);
        ViewUtils.applyStyle(this, getWindow().getDecorView(), application.getThemeMode());

        // A push setting that was never stored counts as on.
        pushSwitch.setOn(getSharedPreferences("checkStateMsg", MODE_PRIVATE).getBoolean("pushState", true));
        pushSwitch.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChanged(boolean isOn) {
                // Saved on every change; switching off only stores false, and nothing here stops
                // the push service.
                getSharedPreferences("checkStateMsg", MODE_PRIVATE).edit().putBoolean("pushState", isOn).apply();
                if (isOn) {
                    // Switching on initialises the push SDK with the app's push service and intent
                    // service at once, instead of waiting for the next start.
                    PushManager.getInstance().initialize(getApplicationContext(), MyPushService.class);
                    PushManager.getInstance().registerPushIntentService(getApplicationContext(), MyGetuiIntentService.class);
                }
            }
        });

        nightSwitch.setOn(application.isNightMode);
        nightSwitch.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChanged(boolean isOn) {
                setNightMode(SettingActivity.this, isOn);
            }
        });

        imageSwitch.setOn(application.appConfig.restrictImageLoading);
        imageSwitch.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChanged(boolean isOn) {
                // Changed in memory for the running app and stored for later starts.
                application.appConfig.restrictImageLoading = isOn;
                readerPrefs.edit().putBoolean("restrictImageLoading", isOn).apply();
            }
        });

        // Shows the label of the stored size; e.g. a stored 5 sits at index 2 of FONT_SIZES, so
        // the third entry of font_size_values is shown.
        showFontSize(fontSizeIndex(readerPrefs.getInt("contentViewFontSize", 0)));
    }

    @OnClick(R.id.setting_font_size_layout)
    public void onClick(View view) {
        // The dialog opens with the current size pre-selected, found through the same lookup.
        new MaterialDialog.Builder(this)
                .title("正文字号")
                .items(R.array.font_size_values)
                .itemsCallbackSingleChoice(fontSizeIndex(readerPrefs.getInt("contentViewFontSize", 0)),
                        new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                // which is a position in font_size_values and also indexes
                                // FONT_SIZES, so both arrays must keep the same length and order.
                                readerPrefs.edit().putInt("contentViewFontSize", FONT_SIZES[which]).apply();
                                // Also writes the article page's cached size for the current site
                                // as text, e.g. "10", so the article page uses the new size too.
                                cache.put("detailFontSize_siteID_" + ReaderApplication.siteId, FONT_SIZES[which] + "");
                                showFontSize(which);
                                return true;
                            }
                        })
                .show();
    }

    private void showFontSize(int index) {
        fontSizeText.setText(getResources().getStringArray(R.array.font_size_values)[index]);
    }

    /** Position of a stored font size among FONT_SIZES; an unknown size counts as the default (0). */
    private static int fontSizeIndex(int size) {
        for (int i = 0; i < FONT_SIZES.length; i++) {
            if (FONT_SIZES[i] == size) {
                return i;
            }
        }
        // Index 1 holds size 0; e.g. a stored 7 matches nothing and shows the default label.
        return 1;
    }
}
