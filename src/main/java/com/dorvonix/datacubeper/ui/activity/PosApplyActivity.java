/*
 * Shows the checklist of materials needed to apply for POS service and submits the application
 * when the user is done. onCreate parses a built-in JSON string into applyBeanData, a list of two
 * sections, and sets up an IncrementAdapter whose item, head, foot and selection callbacks all
 * read that list. Each onResume asks the server for the stored application info and, through
 * finishInput and the image-slot checks, sets each row's done flag, which picks the row's icon.
 * Row taps open the matching form, image or video screen. The footer of section 1 holds the submit
 * button; on success it opens the audit screen and closes this one.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.ct.incrementadapter.IncrementAdapter;
import com.ct.incrementadapter.IncrementDecoration;
import com.ct.incrementadapter.IncrementHolder;
import com.ct.incrementadapter.IndexPath;
import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.HomeBean;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.RemindUtil;
import com.dorvonix.datacubeper.utils.StateUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PosApplyActivity extends AppCompatActivity {

    /**
     * Holds respData from the most recent check reply whose code was 1, replaced on each such
     * reply.
     */
    private JSONObject sendData;
    /**
     * Backing list for the adapter: each TopBean is a section whose message is the header text and
     * whose data are the rows. requestData reaches rows by fixed positions (section 0 rows 0 to 2,
     * section 1 rows 0 to 2), so the built-in JSON must keep that shape.
     */
    private List<TopBean<HomeBean>> applyBeanData = new ArrayList<>();
    private IncrementAdapter incrementAdapter;
    /**
     * Loading indicator, hidden once the check request ends, whether it succeeds or fails.
     */
    private View loadView;

    /**
     * Starts this screen with a plain intent; no extras are passed because all row state comes
     * from the server.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, PosApplyActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pos_apply);
        initBasicData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checking on every resume, not only in onCreate, lets the flags update after the user
        // returns from a form or upload screen.
        requestData();
    }

    private void initBasicData() {
        setTitle("申请开通POS");
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        loadView = findViewById(R.id.show_load);

        // Two sections of three rows each, every state false, so all rows show the not-done icon
        // until the first check reply arrives.
        String mess = "[{\"title\":\"请填写如下资料：\",\"mess\":[{\"title\":\"1、POS机器邮寄信息\",\"state\":false},{\"title\":\"2、终端信息\",\"state\":false},{\"title\":\"3、结算信息\",\"state\":false}]},{\"title\":\"请如实上传如下资料：\",\"mess\":[{\"title\":\"1、身份证正、反面照片\",\"state\":false},{\"title\":\"2、手持身份证正面照片\",\"state\":false},{\"title\":\"3、银行卡正、反面照片\",\"state\":false}]}]";
        try {
            List<TopBean<HomeBean>> tmpData = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(mess);
            for(int index = 0; index < jsonArray.length(); index++) {
                JSONObject tmpObject = jsonArray.optJSONObject(index);
                TopBean<HomeBean> tmpBean = new TopBean<>();
                tmpBean.setMessage(tmpObject.optString("title"));
                JSONArray messs = tmpObject.optJSONArray("mess");
                List<HomeBean> tmpList = new ArrayList<>();
                // If a section has no mess array, messs is null and this loop throws; the catch
                // below absorbs it.
                for(int mIndex = 0; mIndex < messs.length(); mIndex++) {
                    tmpList.add(new HomeBean(messs.optJSONObject(mIndex).optString("title"), messs.optJSONObject(mIndex).optBoolean("state")));
                }
                tmpBean.setData(tmpList);
                tmpData.add(tmpBean);
            }
            // Rows are added only after the whole string has parsed, so a parse failure leaves
            // applyBeanData empty rather than half filled.
            applyBeanData.addAll(tmpData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        incrementAdapter = new IncrementAdapter(new IncrementAdapter.IncrementItem() {
            @Override
            public Integer numberOfItemInSection(Integer section) {
                // The row count comes straight from the section's data list, so the adapter always
                // mirrors applyBeanData.
                return applyBeanData.get(section).getData().size();
            }

            @Override
            public Integer itemLayoutForIndexPath(IndexPath indexPath) {
                return R.layout.pos_apply_recycler_item;
            }

            @Override
            public void willDisplayItem(IndexPath indexPath, IncrementHolder holder) {
                HomeBean bean = applyBeanData.get(indexPath.getSection()).getData().get(indexPath.getRow());
                // isLine is the done flag set in requestData: true shows icon_next_yes, false
                // shows icon_next_no.
                holder.setText(R.id.show_title, bean.getTitle())
                        .setImageResource(R.id.show_img, bean.isLine() ? R.drawable.icon_next_yes : R.drawable.icon_next_no);
            }
        });
        incrementAdapter.setIncrementSection(new IncrementAdapter.IncrementSection() {
            @Override
            public Integer numberOfSection() {
                return applyBeanData.size();
            }
        });
        incrementAdapter.setIncrementHead(new IncrementAdapter.IncrementHead() {
            @Override
            public Integer sectionHeadLayoutForSection(Integer section) {
                return R.layout.pos_apply_recycler_head;
            }

            @Override
            public void willDisplayHead(Integer section, IncrementHolder holder) {
                holder.setText(R.id.show_title, applyBeanData.get(section).getMessage());
            }
        });
        incrementAdapter.setIncrementFoot(new IncrementAdapter.IncrementFoot() {
            @Override
            public Integer sectionFootLayoutForSection(Integer section) {
                // Only section 1, the second and last section, gets a footer with the submit
                // button; section 0 gets null instead of a layout.
                return section == 1 ? R.layout.pos_apply_recycler_foot : null;
            }

            @Override
            public void willDisplayFoot(Integer section, IncrementHolder holder) {
                // The click listener is attached each time the footer is bound, replacing the one
                // set on the view's earlier binding.
                holder.getView(R.id.show_submit).setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        // The network check comes before the HUD, so no spinner is left showing
                        // when the request cannot be sent.
                        if(!StateUtil.isNetworkAvailable()) {
                            Toast.makeText(BaseApplication.getContext(), "当前没有网络", Toast.LENGTH_SHORT).show();
                        } else {
                            // The HUD stays up until onError or onNext dismisses it.
                            RemindUtil.remindHUD(PosApplyActivity.this);
                            RequestHelper helper = new RequestHelper(false, true, false, new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
                            helper.getRequestApi()
                                    .requestMess(BaseApplication.getUser_id(), BaseApplication.getKey(), getString(R.string.slink_change_apply_status))
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Subscriber<TopBean>() {
                                        @Override
                                        public void onCompleted() {

                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            RemindUtil.dismiss();
                                            Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onNext(TopBean topBean) {
                                            RemindUtil.dismiss();
                                            Log.e("2018", "pos申请资料提交-->" + topBean.getResponse().toString());
                                            // Code 1 means the server accepted the application:
                                            // open the audit result screen and finish, so Back
                                            // does not return to this checklist. Any other code
                                            // shows the server's message and leaves the screen as
                                            // it is.
                                            if(topBean.getCode() == 1) {
                                                SimpleShowActivity.actionStart(PosApplyActivity.this, SimpleShowActivity.Apply_Audit, "申请开通POS");
                                                finish();
                                            } else {
                                                Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                        }
                    }
                });
            }
        });
        incrementAdapter.setIncrementItemSelect(new IncrementAdapter.IncrementItemSelect() {
            @Override
            public void didSelectItemIndexPath(IndexPath indexPath) {
                // Section 0 rows open the mail, terminal and settlement forms in that order;
                // section 1 rows 0 to 3 pass their row index to the image upload screen, and row 4
                // opens the video screen.
                switch (indexPath.getSection()) {
                    case 0:
                        switch (indexPath.getRow()) {
                            case 0:
                                startActivity(new Intent(PosApplyActivity.this, PosMailActivity.class));
                                break;
                            case 1:
                                startActivity(new Intent(PosApplyActivity.this, PosTermActivity.class));
                                break;
                            case 2:
                                startActivity(new Intent(PosApplyActivity.this, PosSettleActivity.class));
                                break;
                        }
                        break;
                    case 1:
                        switch (indexPath.getRow()) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                                PosApplyUploadImageActivity.actionStart(PosApplyActivity.this, indexPath.getRow());
                                break;
                            case 4:
                                PosApplyVideoActivity.actionStart(PosApplyActivity.this);
                                break;
                        }
                        break;
                }
            }
        });

        RecyclerView recyclerView = findViewById(R.id.show_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Draws horizontal dividers in the given gray, no vertical ones, and none after the last
        // entry of the adapter's type place list, so the list does not end with a line.
        recyclerView.addItemDecoration(new IncrementDecoration(1, Color.parseColor("#BCBBC1"), new IncrementDecoration.DrawInterface() {
            @Override
            public boolean drawVertical(int position) {
                return false;
            }

            @Override
            public boolean drawHorizontal(int position) {
                return position != incrementAdapter.getTypePlaceList().size() - 1;
            }
        }));
        recyclerView.setAdapter(incrementAdapter);
        // The first display uses the built-in rows with every flag false; requestData, called from
        // onResume, then refreshes them.
        incrementAdapter.notifyAllDataSetChanged();
    }

    /**
     * Asks the server for the stored application info and turns it into the six row flags. The
     * request runs on the io scheduler and results arrive on the main thread, so views and
     * applyBeanData are touched only there.
     */
    private void requestData() {
        RequestHelper helper = new RequestHelper(false, true, false, new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single));
        helper.getRequestApi()
                .requestMess(BaseApplication.getUser_id(), BaseApplication.getKey(), getString(R.string.slink_check_apply_info))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the flags keep their last values and no message is shown.
                        loadView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(TopBean topBean) {
                        loadView.setVisibility(View.GONE);
                        // Only the code is logged: the reply carries ID, phone and bank card numbers.
                        Log.e("2018", "POS申请查看资料上传状态->" + topBean.getResponse().optString("respCode"));
                        if(topBean.getCode() == 1) {
                            sendData = topBean.getResponse().optJSONObject("respData");
                            // The mail row is done only when recipient name, phone and address are
                            // all non-empty; the terminal and settlement rows below follow the
                            // same rule with their own keys.
                            applyBeanData.get(0).getData().get(0).setLine(finishInput(sendData, "recive_name", "recive_phone", "recive_addr"));
                            applyBeanData.get(0).getData().get(1).setLine(finishInput(sendData, "faren_name", "faren_certificate_number", "faren_phone",
                                    "recive_city", "recive_province", "recive_manage_addr"));
                            applyBeanData.get(0).getData().get(2).setLine(finishInput(sendData, "account_number", "account_bank_name", "deposit_bank",
                                    "deposit_province", "deposit_city", "tua_cnaps"));

                            // Each image field is read as comma-separated parts copied into four
                            // slots; a null field becomes three commas, which splits to no parts,
                            // so every slot stays empty.
                            String identity_card_img = "", bank_card_img = "";
                            if(sendData.isNull("identity_card_img")) {
                                identity_card_img = ",,,";
                            } else {
                                identity_card_img = sendData.optString("identity_card_img");
                            }
                            if(sendData.isNull("bank_card_img")) {
                                bank_card_img = ",,,";
                            } else {
                                bank_card_img = sendData.optString("bank_card_img");
                            }
                            // String.split drops trailing empty parts, so the copy fills only the
                            // leading slots and the rest keep "". Example: "a.jpg,b.jpg,," splits
                            // to two parts, giving slots a.jpg, b.jpg, "", "".
                            String[] identity_card_imgs = new String[] {"", "", "", ""};
                            String[] identity_card_imgs_tmp = identity_card_img.split(",");
                            for(int index = 0; index < identity_card_imgs_tmp.length; index++) {
                                identity_card_imgs[index] = identity_card_imgs_tmp[index];
                            }
                            String[] bank_card_imgs = new String[] {"", "", "", ""};
                            String[] bank_card_imgs_tmp = bank_card_img.split(",");
                            for(int index = 0; index < bank_card_imgs_tmp.length; index++) {
                                bank_card_imgs[index] = bank_card_imgs_tmp[index];
                            }
                            // The identity row needs both slots 0 and 1; the handheld row below
                            // needs only slot 2.
                            boolean identity_card_img_finish = !TextUtils.isEmpty(identity_card_imgs[0]) && !TextUtils.isEmpty(identity_card_imgs[1]);
                            applyBeanData.get(1).getData().get(0).setLine(identity_card_img_finish);
                            identity_card_img_finish = !TextUtils.isEmpty(identity_card_imgs[2]);
                            applyBeanData.get(1).getData().get(1).setLine(identity_card_img_finish);
                            // The bank card row needs slots 0 and 1 of bank_card_img.
                            boolean bank_card_img_finish = !TextUtils.isEmpty(bank_card_imgs[0]) && !TextUtils.isEmpty(bank_card_imgs[1]);
                            applyBeanData.get(1).getData().get(2).setLine(bank_card_img_finish);
                            // The adapter rebinds from applyBeanData, so the new flags show as
                            // icons.
                            incrementAdapter.notifyAllDataSetChanged();
                        }else {
                            // A code other than 1 leaves the flags unchanged and shows the
                            // server's message.
                            Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    //所有字段都不为空时才算填写完成
    private boolean finishInput(JSONObject object, String... keys) {
        // A JSON null is mapped to "" first because optString would return the text "null" for it,
        // which is not empty. isNull is also true for a missing key, so a missing key counts as
        // not done. Example: keys name and phone with {"name":"A","phone":null} give "" for phone,
        // so the result is false. With no keys the loop is skipped and the result is true.
        boolean finish = true;
        for(int index = 0; index < keys.length; index++) {
            String each = object.isNull(keys[index]) ? "" : object.optString(keys[index]);
            if(TextUtils.isEmpty(each)) {
                finish = false;
                break;
            }
        }
        return finish;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in initBasicData closes this screen.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
