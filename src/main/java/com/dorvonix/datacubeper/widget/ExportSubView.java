/*
 * Builds a form of six labelled text fields and shows only the ones a given bank and key type
 * need, then turns the visible fields into a request parameter map. setBankType picks the key
 * type, or takes one from the caller, and visibleView sets method_id, clears every field and shows
 * the chosen subset. spiderMap reads only the visible fields, so setBankType must run first. Every
 * text change posts an EventBus event addressed to ExportEachActivity's class name with code 0,
 * carrying whether the form counts as filled. All methods share one field order: user, card, tel,
 * id, user password, card password.
 */
package com.dorvonix.datacubeper.widget;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.bean.EventBusBean;
import com.dorvonix.datacubeper.ui.activity.ExportEachActivity;
import com.dorvonix.datacubeper.ui.activity.ExportEachActivity.ExportBankType;
import com.dorvonix.datacubeper.ui.activity.ExportEachActivity.ExportKeyType;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ExportSubView extends CoordinatorLayout {

    private Context mContext;
    private TextInputLayout userLayout;
    private TextInputLayout cardLayout;
    private TextInputLayout telLayout;
    private TextInputLayout idLayout;
    private TextInputLayout userPassLayout;
    private TextInputLayout cardPassLayout;
    private TextInputEditText userEdit;
    private TextInputEditText cardEdit;
    private TextInputEditText telEdit;
    private TextInputEditText idEdit;
    private TextInputEditText userPassEdit;
    private TextInputEditText cardPassEdit;
    /**
     * Set by setBankType; spiderMap dereferences it, so it must be set before a map is built.
     */
    private ExportBankType mBankType;
    /**
     * The identifier the user logs in with; for JS, MS, PA and XY it chooses between two field
     * sets in visibleView.
     */
    private ExportKeyType mKeyType;
    /**
     * Set by visibleView to "2001" or "2002" and sent under the key method_id; "2002" goes only
     * with the user-name branches of JS, MS, PA and XY.
     */
    private String method_id;

    public ExportSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.export_sub_layout, this, true);
        userLayout = (TextInputLayout) findViewById(R.id.layout1);
        cardLayout = (TextInputLayout) findViewById(R.id.layout2);
        telLayout = (TextInputLayout) findViewById(R.id.layout3);
        idLayout = (TextInputLayout) findViewById(R.id.layout4);
        userPassLayout = (TextInputLayout) findViewById(R.id.layout5);
        cardPassLayout = (TextInputLayout) findViewById(R.id.layout6);
        userEdit = (TextInputEditText) findViewById(R.id.show_mess);
        cardEdit = (TextInputEditText) findViewById(R.id.show_card);
        telEdit = (TextInputEditText) findViewById(R.id.show_tel);
        idEdit = (TextInputEditText) findViewById(R.id.show_id);
        userPassEdit = (TextInputEditText) findViewById(R.id.show_use_pass);
        cardPassEdit = (TextInputEditText) findViewById(R.id.show_card_pass);

        // Notify the activity whenever the fill state of the form may have changed
        TextInputLayout[] layouts = {userLayout, cardLayout, telLayout, idLayout, userPassLayout, cardPassLayout};
        for (int index = 0; index < layouts.length; index++) {
            // getEditText gives the field inside each layout, so every field gets a watcher,
            // hidden fields included.
            layouts[index].getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Built in onTextChanged, after the new text is in place, so isFillMessage
                    // sees the current content; the payload is true only for a complete form.
                    EventBusBean<Boolean> bean = new EventBusBean<>(ExportEachActivity.class.getName(), 0,
                            isFillMessage());
                    EventBus.getDefault().post(bean);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }

    private boolean isFillMessage() {
        // Starts true and is then narrowed by two checks: one on visibility and one on empty text.
        boolean isFill = true;
        TextInputLayout[] layouts = {userLayout, cardLayout, telLayout, idLayout, userPassLayout, cardPassLayout};
        boolean allClose = true;
        for (TextInputLayout layout : layouts) {
            if (layout.getVisibility() == VISIBLE) {
                allClose = false;
            }
        }
        // When no field is visible, isFill flips to false, so an empty form never counts as
        // filled; for example, an unknown bank shows nothing and gives false.
        isFill = allClose ? !isFill : isFill;

        // Any visible field with no text gives false; hidden fields are ignored whatever they
        // hold.
        for (TextInputLayout layout : layouts) {
            if (layout.getVisibility() == VISIBLE && TextUtils.isEmpty(layout.getEditText().getText())) {
                isFill = false;
                break;
            }
        }
        return isFill;
    }

    /**
     * Chooses the default key type for each bank and then lays out the form. ZG and GD use the
     * card number, ZS and PF the ID number, ZX the phone number, and JS, MS, PA and XY the user
     * name. A bank with no case keeps the previous mKeyType.
     */
    public void setBankType(ExportBankType mBankType) {

        this.mBankType = mBankType;
        switch (mBankType) {
            case ExportBankZG:
                mKeyType = ExportKeyType.ExportKeyCardNum;
                break;
            case ExportBankZS:
                mKeyType = ExportKeyType.ExportKeyIDNum;
                break;
            case ExportBankGD:
                mKeyType = ExportKeyType.ExportKeyCardNum;
                break;
            case ExportBankJS:
                mKeyType = ExportKeyType.ExportKeyUserName;
                break;
            case ExportBankMS:
                mKeyType = ExportKeyType.ExportKeyUserName;
                break;
            case ExportBankPA:
                mKeyType = ExportKeyType.ExportKeyUserName;
                break;
            case ExportBankPF:
                mKeyType = ExportKeyType.ExportKeyIDNum;
                break;
            case ExportBankXY:
                mKeyType = ExportKeyType.ExportKeyUserName;
                break;
            case ExportBankZX:
                mKeyType = ExportKeyType.ExportKeyTel;
                break;
            default:
                break;
        }
        visibleView(mBankType, mKeyType);
    }

    /**
     * Lets the caller choose the key type. Only JS, MS, PA and XY read it, and any value other
     * than their one special case falls through to the user-name layout.
     */
    public void setBankType(ExportBankType mBankType, ExportKeyType keyType) {
        this.mBankType = mBankType;
        mKeyType = keyType;
        visibleView(mBankType, mKeyType);
    }

    /**
     * Maps the bank and key type to a method_id and a set of fields. For example, ZS shows ID and
     * card password with "2001", while MS with a user-name key shows user name and user password
     * with "2002".
     */
    private void visibleView(ExportBankType mBankType, ExportKeyType mKeyType) {
        View[] visibleLayouts;
        switch (mBankType) {
            case ExportBankZG:
                method_id = "2001";
                visibleLayouts = new View[]{cardLayout, cardPassLayout};
                break;
            case ExportBankZS:
                method_id = "2001";
                visibleLayouts = new View[]{idLayout, cardPassLayout};
                break;
            case ExportBankGD:
                method_id = "2001";
                visibleLayouts = new View[]{cardLayout};
                break;
            case ExportBankJS:
                switch (mKeyType) {
                    case ExportKeyIDNum:
                        method_id = "2001";
                        visibleLayouts = new View[]{idLayout, cardPassLayout};
                        break;
                    default:
                        method_id = "2002";
                        visibleLayouts = new View[]{userLayout, cardPassLayout};
                        break;
                }
                break;
            case ExportBankMS:
                switch (mKeyType) {
                    case ExportKeyCardNum:
                        method_id = "2001";
                        visibleLayouts = new View[]{cardLayout, userPassLayout};
                        break;
                    default:
                        method_id = "2002";
                        visibleLayouts = new View[]{userLayout, userPassLayout};
                        break;
                }
                break;
            case ExportBankPA:
                switch (mKeyType) {
                    case ExportKeyIDNum:
                        method_id = "2001";
                        visibleLayouts = new View[]{idLayout, userPassLayout};
                        break;
                    default:
                        method_id = "2002";
                        visibleLayouts = new View[]{userLayout, userPassLayout};
                        break;
                }
                break;
            case ExportBankPF:
                method_id = "2001";
                visibleLayouts = new View[]{idLayout};
                break;
            case ExportBankXY:
                switch (mKeyType) {
                    case ExportKeyCardNum:
                        method_id = "2001";
                        visibleLayouts = new View[]{cardLayout, cardPassLayout};
                        break;
                    default:
                        method_id = "2002";
                        visibleLayouts = new View[]{userLayout, userPassLayout};
                        break;
                }
                break;
            case ExportBankZX:
                method_id = "2001";
                visibleLayouts = new View[]{telLayout, userPassLayout};
                break;
            default:
                method_id = "2001";
                visibleLayouts = new View[]{};
                break;
        }
        // Every field is cleared, has its error removed and is hidden before the chosen fields are
        // shown, so text typed for an earlier bank never reaches spiderMap.
        TextInputLayout[] layouts = {userLayout, cardLayout, telLayout, idLayout, userPassLayout, cardPassLayout};
        for (int index = 0; index < layouts.length; index++) {
            layouts[index].getEditText().setText("");
            layouts[index].setErrorEnabled(false);
            layouts[index].setVisibility(GONE);
        }

        // An unknown bank leaves this array empty, so no field shows and isFillMessage reports
        // false.
        for (int index = 0; index < visibleLayouts.length; index++) {
            visibleLayouts[index].setVisibility(VISIBLE);
        }
    }

    /**
     * Builds the request from visible fields only, taking each key from the keys array at the same
     * index as its layout.
     */
    public Map<String, String> spiderMap() {

        TextInputLayout[] layouts = {userLayout, cardLayout, telLayout, idLayout, userPassLayout, cardPassLayout};
        // Both password fields share the key "password". No set in visibleView shows both at once,
        // so the key never receives two values.
        String[] keys = {"user_name", "bankcard_num", "bankcard_tel", "id_card", "password", "password"};
        Map<String, String> param = new HashMap<>();
        for (int index = 0; index < layouts.length; index++) {
            Log.d(ExportSubView.class.getSimpleName(), "spiderMap: ");
            if (layouts[index].getVisibility() == VISIBLE) {
                // Values go in as typed, empty strings included; this method does not check
                // whether the form is filled.
                param.put(keys[index], layouts[index].getEditText().getText().toString());
            }
        }
        // Requires setBankType to have run, since mBankType is dereferenced here to get the bank
        // code.
        param.put("bank_code", mBankType.toBankCode());
        param.put("method_id", method_id);
        Log.d(ExportSubView.class.getSimpleName(), "map: ");
        return param;
    }
}
