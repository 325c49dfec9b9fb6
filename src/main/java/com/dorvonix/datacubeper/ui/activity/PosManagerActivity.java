/*
 * Fetches a merchant's POS terminal, legal-representative and settlement details and shows them as
 * a sectioned, read-only list. The static actionStart makes a first request and opens the screen
 * only when the reply carries a terminal number or alias. In onCreate the activity builds fixed
 * row labels from an embedded JSON template, and on every onResume it refills the row values from
 * a second request. The managers list is shared by the adapter callbacks and the request handler,
 * so sections and rows are matched by index to the keys table in requestData. Taps on the two
 * arrow rows open edit screens, but only after a fetch has finished, since those screens receive
 * respData.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.ct.incrementadapter.IncrementAdapter;
import com.ct.incrementadapter.IncrementHolder;
import com.ct.incrementadapter.IndexPath;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.ProxyBean;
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

public class PosManagerActivity extends AppCompatActivity {

    /**
     * Built once in initBasicData and redrawn by requestData through notifyAllDataSetChanged; it
     * stays null if building the list throws.
     */
    private IncrementAdapter incrementAdapter;
    /**
     * One TopBean per section: its message is the header text and its data holds the rows.
     * Positions here line up with the keys table in requestData.
     */
    private List<TopBean<ProxyBean>> managers = new ArrayList<>();
    /**
     * Latest respData from the onResume fetch, handed as a string to the edit screens when an
     * arrow row is tapped.
     */
    private JSONObject respData;
    /**
     * True only from the end of a successful fetch until the next fetch starts, so taps are
     * ignored while values are blank or being reloaded.
     */
    private boolean finish = false;

    /**
     * With no network this returns silently, with no HUD and no message. The HUD shown below is
     * dismissed in both onError and onNext.
     */
    public static void actionStart(final Context context){
        if (StateUtil.isNetworkAvailable()){
            RemindUtil.remindHUD(context);
            RequestHelper helper = new RequestHelper(false,true,false,new SpecialConverterFactory
                    (SpecialConverterFactory.ConverterType.Converter_Single));
            // Same endpoint that requestData calls. This reply is used only for the terminal check
            // and is then dropped, so the opened screen fetches the data again.
            helper.getRequestApi().requestMess(BaseApplication.getUser_id(),
                    BaseApplication.getKey(),context.getString(R.string.slink_pos_info))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    new Subscriber<TopBean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            RemindUtil.dismiss();
                            Toast.makeText(BaseApplication.getContext(),"连接超时",
                                    Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(TopBean topBean) {
                            RemindUtil.dismiss();
                            // Only the code is logged: the reply carries ID, phone and bank card numbers.
                            Log.e("2018","POS管理->"+topBean.getResponse().optString("respCode"));
                            // A refused request, e.g. an expired login, has no respData and shows
                            // the server message.
                            if (topBean.getCode() != 1) {
                                Toast.makeText(BaseApplication.getContext(),topBean.getMessage(),
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                            JSONObject respData = topBean.getResponse().optJSONObject("respData");
                            // isNull is true both for a missing key and for a JSON null. The
                            // screen opens if either terminal field has a value, so a reply with
                            // only terminal_number_lias set still opens it.
                            if (respData.isNull("terminal_number") && respData.isNull("terminal_number_lias"))
                                Toast.makeText(BaseApplication.getContext(),"尚未申请开通终端",
                                        Toast.LENGTH_SHORT).show();
                            else
                                context.startActivity(new Intent(context,PosManagerActivity.class));
                        }
                    });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pos_manager);
        initBasicData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Values are fetched again each time the screen comes back to the foreground, so changes
        // made in the edit screens opened from a tap show up on return.
        requestData();
    }

    private void initBasicData() {
        setTitle("POS管理");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Template of three sections with 2, 6 and 6 rows. Each row starts with an empty value,
        // and event marks the rows that show the arrow image and accept taps: the
        // legal-representative phone row and the bank card row.
        String json = "[{\"title\":\"商户终端信息：\",\"mess\":[{\"title\":" +
                "\"商户号：\",\"key\":\"\",\"event\":false},{\"title\":\"终端号：\",\"key\":\"\"," +
                "\"event\":false}]},{\"title\":\"POS终端信息：\",\"mess\":[{\"title\":" +
                "\"法人代表姓名：\",\"key\":\"\",\"event\":false},{\"title\":" +
                "\"证件类型：\",\"key\":\"\",\"event\":false},{\"title\":" +
                "\"证件号码：\",\"key\":\"\",\"event\":false},{\"title\":" +
                "\"法人手机号码：\",\"key\":\"\",\"event\":true},{\"title\":" +
                "\"所在地区：\",\"key\":\"\",\"event\":false},{\"title\":" +
                "\"商户地址：\",\"key\":\"\",\"event\":false}]},{\"title\":\"POS结算信息：\"," +
                "\"mess\":[{\"title\":\"账户名称：\",\"key\":\"\",\"event\":false},{" +
                "\"title\":\"银行卡号：\",\"key\":\"\",\"event\":true},{\"title\":" +
                "\"发卡行：\",\"key\":\"\",\"event\":false},{" +
                "\"title\":\"开户行所在地：\",\"key\":\"\",\"event\":false},{" +
                "\"title\":\"开户支行：\",\"key\":\"\",\"event\":false},{" +
                "\"title\":\"联行号：\",\"key\":\"\",\"event\":false}]}]";

        try {
            // Rows are collected in a temporary list and added to managers only after the whole
            // template has parsed, so a parse error leaves managers empty instead of half-filled.
            List<TopBean<ProxyBean>> tmpList = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0 ; i < jsonArray.length() ; i++){
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                TopBean<ProxyBean> tmpBean = new TopBean<>();

                tmpBean.setMessage(jsonObject.optString("title"));

                List<ProxyBean> messList = new ArrayList<>();
                JSONArray mess = jsonObject.optJSONArray("mess");
                for (int mIndex = 0 ; mIndex < mess.length() ; mIndex++){
                    JSONObject messObject = mess.optJSONObject(mIndex);
                    ProxyBean proxyBean = new ProxyBean(messObject.optString("key"),"",
                            messObject.optString("title"),messObject.optBoolean("event"));
                    messList.add(proxyBean);
                }
                tmpBean.setData(messList);

                tmpList.add(tmpBean);
            }

            managers.addAll(tmpList);

            RecyclerView recyclerView = findViewById(R.id.show_recycler);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            // Every callback reads managers at bind time, so changing values in place and calling
            // notifyAllDataSetChanged is enough to redraw them.
            incrementAdapter = new IncrementAdapter(new IncrementAdapter.IncrementItem() {
                @Override
                public Integer numberOfItemInSection(Integer section) {
                    return managers.get(section).getData().size();
                }

                @Override
                public Integer itemLayoutForIndexPath(IndexPath indexPath) {
                    return R.layout.pos_manager_recycler_item;
                }

                @Override
                public void willDisplayItem(IndexPath indexPath, IncrementHolder holder) {
                    ProxyBean bean = managers.get(indexPath.getSection())
                            .getData().get(indexPath.getRow());
                    holder.setText(R.id.show_title,bean.getTitle())
                            .setText(R.id.show_mess,bean.getValue());
                    View img = holder.getView(R.id.show_img);
                    // INVISIBLE keeps the image's space in the layout, so rows without the arrow
                    // stay aligned with rows that have it.
                    img.setVisibility(bean.isEvent()?View.VISIBLE : View.INVISIBLE);
                }
            });
            incrementAdapter.setIncrementSection(new IncrementAdapter.IncrementSection() {
                @Override
                public Integer numberOfSection() {
                    return managers.size();
                }
            });
            incrementAdapter.setIncrementHead(new IncrementAdapter.IncrementHead() {
                @Override
                public Integer sectionHeadLayoutForSection(Integer section) {
                    return R.layout.pos_apply_recycler_head;
                }

                @Override
                public void willDisplayHead(Integer section, IncrementHolder holder) {
                    holder.setText(R.id.show_title,managers.get(section).getMessage());
                }
            });
            incrementAdapter.setIncrementItemSelect(new IncrementAdapter.IncrementItemSelect() {
                @Override
                public void didSelectItemIndexPath(IndexPath indexPath) {
                    if (!finish) return;
                    // Section 1 row 3 is the phone row and section 2 row 1 is the bank card row,
                    // the two rows with event true. In the first branch getRow() - 3 is always 0.
                    if (indexPath.getSection() == 1 && indexPath.getRow() == 3){
                        PosUActivity.actionStart(PosManagerActivity.this,
                                indexPath.getRow() - 3,respData.toString());
                    }else if (indexPath.getSection() == 2 && indexPath.getRow() == 1){
                        PosUSettleActivity.actionStart(PosManagerActivity.this,
                                respData.toString(),true);
                    }
                }
            });
            recyclerView.setAdapter(incrementAdapter);
            // The first draw shows the labels with empty values until requestData fills them in.
            incrementAdapter.notifyAllDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Clears finish before sending the request, then on a successful reply writes each row value
     * from respData by section and row index. Two region rows are then rebuilt from province and
     * city fields, and finish is set again.
     */
    private void requestData(){
        finish = false;
        RequestHelper helper = new RequestHelper(false,true,false,new SpecialConverterFactory
                (SpecialConverterFactory.ConverterType.Converter_Single));
        helper.getRequestApi().requestMess(BaseApplication.getUser_id(),
                BaseApplication.getKey(),getString(R.string.slink_pos_info))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Subscriber<TopBean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(BaseApplication.getContext(),"连接超时",
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(TopBean topBean) {
                // A refused request has no respData; its message is shown and the rows stay.
                if (topBean.getCode() != 1) {
                    Toast.makeText(BaseApplication.getContext(),topBean.getMessage(),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                respData = topBean.getResponse().optJSONObject("respData");
                // keys[i][j] names the respData field for section i, row j. A row added to the
                // template needs a key at the same position here, because the loop indexes keys by
                // managers' sizes.
                String[][] keys = {
                        {"terminal_number","terminal_number_lias"},
                        {"faren_name","faren_certificate_type","faren_certificate_number","faren_phone","tua_province","tua_manage_addr"},
                        {"account_name","account_number","tu_bank","deposit_province","deposit_bank","cnaps"}
                };
                for (int i = 0 ; i < managers.size() ; i++){
                    TopBean<ProxyBean> tmpBean = managers.get(i);
                    for (int j = 0 ; j < tmpBean.getData().size() ; j++){
                        // Missing or JSON-null fields become an empty string, so a blank row shows
                        // nothing.
                        tmpBean.getData().get(j).setValue(respData.isNull(keys[i][j]) ?
                                "" : respData.optString(keys[i][j]));
                        // Row 3 of section 2 is overwritten with province and city joined by "-",
                        // e.g. "Guangdong" and "Shenzhen" give "Guangdong-Shenzhen". A missing
                        // city gives "Guangdong-".
                        if (i == 2 && j == 3)
                            tmpBean.getData().get(j).setValue(
                                    respData.optString("deposit_province") + "-" +
                                    respData.optString("deposit_city"));
                    }
                }
                // The merchant region row (section 1, row 4) is rebuilt the same way, with each
                // part checked for null first, so with both fields absent it shows just "-".
                String province = respData.isNull("tua_province") ? "" :
                        respData.optString("tua_province");
                String city = respData.isNull("tua_city") ? "" :
                        respData.optString("tua_city");
                managers.get(1).getData().get(4).setValue(province + "-" + city);

                // Set only after every value is in place, which enables taps on the arrow rows.
                finish = true;
                incrementAdapter.notifyAllDataSetChanged();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // The Up arrow closes the screen; the item is then still passed on to the
                // superclass.
                finish();
                break;
            default:break;
        }
        return super.onOptionsItemSelected(item);
    }
}
