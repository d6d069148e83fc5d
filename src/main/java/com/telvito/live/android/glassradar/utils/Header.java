/*
 * Runs a shared screen header. It binds the header view's menu button, sort button, settings icon
 * and title, and routes each click by the button's current label rather than by screen. Pages set
 * those labels through setHeaderViews, which also picks the menu button's icon, so one button can
 * mean back, menu, login, VRM or help. The acting activity and the one before it are static and
 * shared by every Header, so a screen coming back to the front must call onResume before clicks
 * act on it. An optional footer enables the menu action, and an optional listener hears edit/done
 * toggles.
 */
package com.telvito.live.android.glassradar.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvito.live.android.glassradar.R;
import com.telvito.live.android.glassradar.activity.AccessDeniedActivity;
import com.telvito.live.android.glassradar.activity.ForgotPasswordActivity;
import com.telvito.live.android.glassradar.activity.HelpScreenActivity;
import com.telvito.live.android.glassradar.activity.HistoryScreenActivity;
import com.telvito.live.android.glassradar.activity.LocationScreenActivity;
import com.telvito.live.android.glassradar.activity.SelectionSortActivity;
import com.telvito.live.android.glassradar.activity.SettingScreenActivity;
import com.telvito.live.android.glassradar.activity.VRMSearchScreenActivity;
import com.telvito.live.android.glassradar.activity.VRMSummeryScreen;
import com.telvito.live.android.glassradar.activity.VehicleSearchTree;
import com.telvito.live.android.glassradar.adapter.HistoryAdapter;

public class Header {
    private View viewHeader;

    private InputMethodManager imm;

    private View viewFooter;

    /**
     * Holds the activity that was current before the latest Header was built, and the VRM branch
     * reads it. It is static, so it spans all screens.
     */
    public static Activity preActivity;

    /**
     * Holds the activity that clicks and label lookups act on. It is static, so every Header's
     * click listener uses whichever activity the constructor or onResume set last.
     */
    private static Activity act;

    public Button btnMenu;

    public Button btnSort;

    private ImageView imgSetting;

    private TextView txtScreenName;

    /**
     * Told of each edit/done toggle. Until setEditListner is called it stays null, and a toggle
     * then only changes the header and HistoryAdapter.isInEdit.
     */
    private HistoryScreenActivity.HistotyEditListner histotyEditListner = null;

    /**
     * Keeps preActivity one step behind act. Example: building for A, then B, then C gives
     * preActivity A, A, B. Building again for the activity already held in preActivity leaves it
     * unchanged.
     */
    public Header(final View v, final Activity act) {
        if (Header.preActivity == null) {
            preActivity = act;
        } else {
            if (!preActivity.equals(act)) {
                preActivity = Header.act;
            }
        }
        Header.act = act;
        viewHeader = v;
        init();
    }

    /**
     * Only retargets act and leaves preActivity alone, so returning to a screen does not change
     * what the VRM branch sees.
     */
    public void onResume(final Activity act) {
        Header.act = act;
    }

    /**
     * The layout must contain btnMenu, btnSort and imgSetting, or setting their listeners throws a
     * NullPointerException. All three share the one onclick listener.
     */
    private void init() {
        btnMenu = (Button) viewHeader.findViewById(R.id.btnMenu);
        btnSort = (Button) viewHeader.findViewById(R.id.btnSort);
        imgSetting = (ImageView) viewHeader.findViewById(R.id.imgSetting);
        txtScreenName = (TextView) viewHeader.findViewById(R.id.txtScreenName);
        btnMenu.setOnClickListener(onclick);
        btnSort.setOnClickListener(onclick);
        imgSetting.setOnClickListener(onclick);
    }

    View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // A click goes through only when Utils.lockedView returns true for the view; otherwise
            // the press is ignored.
            if (Utils.lockedView(v)) {
                switch (v.getId()) {
                    case R.id.btnMenu:
                        // The menu button's meaning comes from its label, compared
                        // case-insensitively with string resources of act. Each matching branch
                        // returns, so later checks never run.
                        if (btnMenu.getText().toString().equalsIgnoreCase(act.getResources().getString(R.string.str_back))) {
                            if (act instanceof LocationScreenActivity) {
                                LocationScreenActivity locationScreenActivity = (LocationScreenActivity) act;
                                // A location screen decides for itself whether to close. The first
                                // callback does nothing, so the screen stays open, and the second
                                // finishes it with the right-swipe transition. The return skips
                                // the plain finish below.
                                locationScreenActivity.checkForPostcodeChange(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        act.finish();
                                        act.overridePendingTransition(R.anim.swipe_right_new_activity, R.anim.swipe_right_current_activity);
                                    }
                                });
                                return;
                            }
                            act.finish();
                            act.overridePendingTransition(R.anim.swipe_right_new_activity, R.anim.swipe_right_current_activity);
                            return;
                        }
                        if (btnMenu.getText().toString().equalsIgnoreCase(act.getResources().getString(R.string.str_vrm))) {
                            if (act instanceof VehicleSearchTree) {
                                // Opens a new VRM search only when the tree screen has no known
                                // previous screen, or was reached from the VRM summary, another
                                // tree or settings. From any other screen the tree simply closes.
                                if (preActivity == null || (preActivity != null && (preActivity instanceof VRMSummeryScreen || preActivity instanceof VehicleSearchTree || preActivity instanceof SettingScreenActivity))) {
                                    act.startActivity(new Intent(act, VRMSearchScreenActivity.class));
                                }
                            }
                            // Every screen showing the VRM label finishes here, whether or not a
                            // search screen was started.
                            act.finish();
                            act.overridePendingTransition(R.anim.swipe_right_new_activity, R.anim.swipe_right_current_activity);
                            return;
                        }
                        if (btnMenu.getText().toString().equalsIgnoreCase(act.getResources().getString(R.string.str_login))) {
                            // The help screen slides out to the left, and forgot-password and
                            // access-denied slide out to the right. Any other screen closes with
                            // the default transition.
                            act.finish();
                            if (act instanceof HelpScreenActivity) {
                                act.overridePendingTransition(R.anim.swipe_left_new_activity, R.anim.swipe_left_current_activity);
                            } else if (act instanceof ForgotPasswordActivity || act instanceof AccessDeniedActivity) {
                                act.overridePendingTransition(R.anim.swipe_right_new_activity, R.anim.swipe_right_current_activity);
                            }
                            return;
                        }
                        if (btnMenu.getText().toString().equalsIgnoreCase(act.getResources().getString(R.string.str_menu))) {
                            if (viewFooter != null) {
                                // Without a footer the press does nothing. The button is made
                                // unclickable and the soft keyboard is hidden, using the pressed
                                // view's window token, before Utils.onMenuClick receives act, the
                                // footer and the button.
                                btnMenu.setClickable(false);
                                imm = (InputMethodManager) act.getSystemService(Activity.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                Utils.onMenuClick(act, viewFooter, btnMenu);
                            }
                            return;
                        }
                        if (btnMenu.getText().toString().equalsIgnoreCase(act.getResources().getString(R.string.str_help))) {
                            Intent intent = new Intent(act, HelpScreenActivity.class);
                            act.startActivity(intent);
                            act.overridePendingTransition(R.anim.swipe_right_new_activity, R.anim.swipe_right_current_activity);
                            return;
                        }
                        // Any other label falls through with no action.
                        break;

                    case R.id.btnSort:
                        // The sort button doubles as sort, edit and done, again chosen by its
                        // label.
                        if (btnSort.getText().toString().equalsIgnoreCase(act.getResources().getString(R.string.str_sort))) {
                            Intent intent = new Intent(act, SelectionSortActivity.class);
                            act.startActivity(intent);
                            act.overridePendingTransition(R.anim.swipe_left_new_activity, R.anim.swipe_left_current_activity);

                            return;
                        } else if (btnSort.getText().toString().equalsIgnoreCase(act.getResources().getString(R.string.str_edit))) {
                            // Edit and done flip the sort button between those two labels. The
                            // static isInEdit is set before the listener is called, so it sees the
                            // new mode, and the same onEditClick fires in both directions.
                            HistoryAdapter.isInEdit = true;
                            setHeaderViews(View.VISIBLE, act.getResources().getString(R.string.str_menu), View.VISIBLE, act.getResources().getString(R.string.str_done),
                                    act.getResources().getString(R.string.str_history), View.VISIBLE);
                            if (histotyEditListner != null) {
                                histotyEditListner.onEditClick();
                            }

                            return;
                        } else if (btnSort.getText().toString().equalsIgnoreCase(act.getResources().getString(R.string.str_done))) {
                            HistoryAdapter.isInEdit = false;
                            setHeaderViews(View.VISIBLE, act.getResources().getString(R.string.str_menu), View.VISIBLE, act.getResources().getString(R.string.str_edit),
                                    act.getResources().getString(R.string.str_history), View.VISIBLE);
                            if (histotyEditListner != null) {
                                histotyEditListner.onEditClick();
                            }
                            return;
                        }
                        break;

                    case R.id.imgSetting:
                        // Settings opens from any screen with the left-swipe transition.
                        Intent intent = new Intent(act, SettingScreenActivity.class);
                        act.startActivity(intent);
                        act.overridePendingTransition(R.anim.swipe_left_new_activity, R.anim.swipe_left_current_activity);
                        break;
                }
            }
        }
    };

    /**
     * Visibility is always applied, but a null button text keeps the current label; the screen
     * title is set even when null. Resources come from the static act, so act must be set before
     * this is called.
     */
    public void setHeaderViews(int btnMenuVisible, String textBtnMenu, int btnSortVisible, String textBtnSort, String textScreenName, int btnSettingsVisible) {
        btnMenu.setVisibility(btnMenuVisible);
        if (textBtnMenu != null) {
            btnMenu.setText(textBtnMenu);
        }

        // The icon follows the label after any change. Back, login and VRM get the header menu
        // selector on the left, and any other label loses all compound drawables.
        if (btnMenu.getText().toString().equalsIgnoreCase(act.getResources().getString(R.string.str_back)) || btnMenu.getText().toString().equalsIgnoreCase(act.getResources().getString(R.string.str_login)) || btnMenu.getText().toString().equalsIgnoreCase(act.getResources().getString(R.string.str_vrm))) {
            btnMenu.setCompoundDrawablesWithIntrinsicBounds(R.drawable.selector_header_menu, 0, 0, 0);
        } else {
            btnMenu.setCompoundDrawables(null, null, null, null);
        }

        btnSort.setVisibility(btnSortVisible);
        if (textBtnSort != null) {
            btnSort.setText(textBtnSort);
        }

        txtScreenName.setText(textScreenName);

        imgSetting.setVisibility(btnSettingsVisible);
    }

    /**
     * The menu action works only after this is called; it can be called after construction.
     */
    public void setFooterView(View view) {
        viewFooter = view;
    }

    public void setEditListner(HistoryScreenActivity.HistotyEditListner histotyEditListner) {
        this.histotyEditListner = histotyEditListner;
    }
}
