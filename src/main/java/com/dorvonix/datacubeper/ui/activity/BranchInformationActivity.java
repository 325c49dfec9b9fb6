/*
 * Loads the branches of a card's bank in a chosen province and city, and returns the one the user
 * taps. onCreate sets up the header and an empty list, then requestData sends the four intent
 * extras as parameters to the bank-branch link. When the reply has code 1, its respData array
 * fills two parallel lists: names for display and cnaps for the codes. A tap sends back the pair
 * at that position with RESULT_OK.
 */
package com.dorvonix.datacubeper.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;
import com.dorvonix.datacubeper.bean.TopBean;
import com.dorvonix.datacubeper.request.RequestHelper;
import com.dorvonix.datacubeper.request.SpecialConverterFactory;
import com.dorvonix.datacubeper.utils.RemindUtil;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Picks the branch of the card's bank in the chosen area. Started for a result with the extras
 * card_number, bank_name, deposit_province and deposit_city; answers RESULT_OK with the branch as
 * bank_name and its code as bank_cnaps.
 */
public class BranchInformationActivity extends AppCompatActivity {

    /**
     * names and cnaps are filled together in onNext, so index i of one always matches index i of
     * the other.
     */
    private final List<String> names = new ArrayList<>();
    private final List<String> cnaps = new ArrayList<>();
    /**
     * Backed by names itself, so adding to names and calling notifyDataSetChanged is enough to
     * show new rows.
     */
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_branch_information);
        initBasicData();
        requestData();
    }

    private void initBasicData() {
        setTitle("选择开户支行");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.show_mess)).setText(intent.getStringExtra("bank_name") + "  "
                + intent.getStringExtra("deposit_province") + intent.getStringExtra("deposit_city"));
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        ListView listView = (ListView) findViewById(R.id.show_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The result reuses the bank_name key, which now holds the branch name rather than
                // the bank name.
                Intent data = new Intent();
                data.putExtra("bank_name", names.get(position));
                data.putExtra("bank_cnaps", cnaps.get(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    private void requestData() {
        // Dismissed in both onError and onNext, so the HUD goes away however the request ends.
        RemindUtil.remindHUD(this);
        Map<String, String> param = new HashMap<>();
        // Each extra is sent under its own key; a missing extra is sent as null.
        for (String key : new String[]{"card_number", "bank_name", "deposit_province", "deposit_city"}) {
            param.put(key, getIntent().getStringExtra(key));
        }
        new RequestHelper(new SpecialConverterFactory(SpecialConverterFactory.ConverterType.Converter_Single))
                .getRequestApi()
                .requestCommon(getString(R.string.slink_bank_branch), param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        RemindUtil.dismiss();
                        // Every error is reported as a timeout, whatever its cause.
                        Toast.makeText(BaseApplication.getContext(), "连接超时", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(TopBean topBean) {
                        RemindUtil.dismiss();
                        // Only code 1 counts as success; any other code shows the server's message
                        // and leaves the list empty.
                        if (topBean.getCode() == 1) {
                            JSONArray branches = topBean.getResponse().optJSONArray("respData");
                            // Each entry gives one row; a missing field becomes an empty string
                            // through optString.
                            for (int index = 0; index < branches.length(); index++) {
                                names.add(branches.optJSONObject(index).optString("bank_name"));
                                cnaps.add(branches.optJSONObject(index).optString("bank_cnaps"));
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(BaseApplication.getContext(), topBean.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Closes with no result set, so the caller receives the default RESULT_CANCELED.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
