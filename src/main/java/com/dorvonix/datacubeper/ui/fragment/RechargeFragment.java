/*
 * Shows a three-column grid of recharge amounts, phone credit or data depending on the "type"
 * argument, below a head holding a phone field and a contact button, and above an empty foot. The
 * amounts live in rechargeBeenData, and IncrementAdapter draws them as one section in the order
 * head, items, foot. The span lookup lets each item take one column while the head and foot fill a
 * whole row. The contact button starts the system contact picker with request code 1.
 * onActivityResult reads the picked contact's mobile number and writes it into the head's phone
 * field through headView, which is saved when the head is bound.
 */
package com.dorvonix.datacubeper.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.CursorLoader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ct.incrementadapter.IncrementAdapter;
import com.ct.incrementadapter.IncrementHolder;
import com.ct.incrementadapter.IndexPath;
import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.bean.RechargeBean;
import com.dorvonix.datacubeper.ui.activity.RechargeActivity;
import com.dorvonix.datacubeper.utils.ResUtil;

import java.util.ArrayList;
import java.util.List;

public class RechargeFragment extends Fragment {

    /**
     * Saved on every head bind and read by onActivityResult; null until the head has been
     * displayed once.
     */
    private View headView;
    private View contentView;
    private IncrementAdapter incrementAdapter;

    private RechargeActivity.RechargeType type;
    private List<RechargeBean> rechargeBeenData = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_recharge, container, false);
        initBasicData();
        return contentView;
    }

    private void initBasicData() {
        // The int argument is mapped by RechargeType.valueOf, and a missing "type" key passes 0.
        type = RechargeActivity.RechargeType.valueOf(getArguments().getInt("type", 0));

        // Each list starts with its first entry selected. Any other type leaves the list empty, so
        // only the head and foot are shown. A recreated view starts the list again.
        rechargeBeenData.clear();
        switch (type) {
            case RechargeBill:
                rechargeBeenData.add(new RechargeBean("10元", true));
                rechargeBeenData.add(new RechargeBean("20元", false));
                rechargeBeenData.add(new RechargeBean("30元", false));
                rechargeBeenData.add(new RechargeBean("50元", false));
                rechargeBeenData.add(new RechargeBean("100元", false));
                rechargeBeenData.add(new RechargeBean("300元", false));
                break;
            case RechargeFlow:
                rechargeBeenData.add(new RechargeBean("100M", true));
                rechargeBeenData.add(new RechargeBean("200M", false));
                rechargeBeenData.add(new RechargeBean("300M", false));
                rechargeBeenData.add(new RechargeBean("500M", false));
                rechargeBeenData.add(new RechargeBean("800M", false));
                rechargeBeenData.add(new RechargeBean("1G", false));
                break;
        }


        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.show_recycler);

        //region recyclerView

        incrementAdapter = new IncrementAdapter(new IncrementAdapter.IncrementItem() {
            @Override
            public Integer numberOfItemInSection(Integer section) {
                // Every section reports the full list size, which works because numberOfSection
                // returns 1.
                return rechargeBeenData.size();
            }

            @Override
            public Integer itemLayoutForIndexPath(IndexPath indexPath) {
                return R.layout.recharge_recycler_item;
            }

            @Override
            public void willDisplayItem(IndexPath indexPath, IncrementHolder holder) {
                // Rows are indexed by IndexPath row, which counts only items, not the head.
                TextView titleText = (TextView) holder.itemView.findViewById(R.id.show_title);

                titleText.setText(rechargeBeenData.get(indexPath.getRow()).getMoney());

                // The selected entry gets white text on a shape built from colorPrimary. The
                // others get black text on a shape built from white and #dddddd. No click handler
                // here changes isSelect, so the drawn selection is the one set in initBasicData.
                if (rechargeBeenData.get(indexPath.getRow()).isSelect()) {
                    titleText.setTextColor(Color.parseColor("#ffffff"));
                    titleText.setBackground(ResUtil.createColorShapeStroke(getResources().getColor(R.color.colorPrimary), 1, getResources().getColor(R.color.colorPrimary), 4, 4, 4, 4));
                } else {
                    titleText.setTextColor(Color.parseColor("#000000"));
                    titleText.setBackground(ResUtil.createColorShapeStroke(Color.WHITE, 1, Color.parseColor("#dddddd"), 4, 4, 4, 4));
                }
            }
        });

        incrementAdapter.setIncrementHead(new IncrementAdapter.IncrementHead() {
            @Override
            public Integer sectionHeadLayoutForSection(Integer section) {
                return R.layout.recharge_recycler_head;
            }

            @Override
            public void willDisplayHead(Integer section, IncrementHolder holder) {
                // The reference is kept because the contact result arrives later in
                // onActivityResult, which needs the head's phone field.
                headView = holder.itemView;

                holder.itemView.findViewById(R.id.show_contact).setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        // Request code 1 matches the only case handled in onActivityResult.
                        startActivityForResult(intent, 1);
                    }
                });
            }
        });

        incrementAdapter.setIncrementFoot(new IncrementAdapter.IncrementFoot() {
            @Override
            public Integer sectionFootLayoutForSection(Integer section) {
                return R.layout.recharge_recycler_foot;
            }

            @Override
            public void willDisplayFoot(Integer section, IncrementHolder holder) {

            }
        });

        incrementAdapter.setIncrementSection(new IncrementAdapter.IncrementSection() {
            @Override
            public Integer numberOfSection() {
                return 1;
            }
        });

        recyclerView.setAdapter(incrementAdapter);

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // Positions are indexed through the adapter's type list: items take 1 of the 3
                // columns, and head and foot take all 3. With six entries this gives a head row,
                // two rows of three and a foot row.
                return incrementAdapter.getTypePlaceList().get(position).getType() == IncrementAdapter.TYPE_ITEM ? 1 : 3;
            }
        });

        recyclerView.setLayoutManager(layoutManager);

        // Runs after the adapter and layout manager are attached, so the span lookup sees the
        // complete type list.
        incrementAdapter.notifyAllDataSetChanged();
        //endregion
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:
                // A cancelled pick returns another result code and leaves the phone field
                // unchanged.
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();

                    CursorLoader cursorLoader = new CursorLoader(getActivity(), uri, null, null, null, null);
                    // loadInBackground runs the query directly on the calling thread, here the
                    // main thread, and returns the picked contact's row.
                    Cursor cursor = cursorLoader.loadInBackground();

                    // The picked URI points at one contact, so the first row is that contact.
                    cursor.moveToFirst();
                    String phoneNum = getContactPhone(cursor);


                    ((EditText) headView.findViewById(R.id.show_phone)).setText(phoneNum);

                }
                break;
        }
    }

    private String getContactPhone(Cursor cursor) {
        // HAS_PHONE_NUMBER is read from the contact row; a contact with no number skips the phone
        // query and yields an empty string.
        int phoneColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER);
        int hasPhoneNumber = cursor.getInt(phoneColumnIndex);

        String phoneResult = "";
        if (hasPhoneNumber > 0) {
            // On the contact row _ID is the contact id, which selects that contact's rows in the
            // phone table.
            int idColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID);
            String contactId = cursor.getString(idColumnIndex);
            Cursor phones = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
            if (phones.moveToFirst()) {
                // Walks every number of the contact; each mobile-type number overwrites
                // phoneResult and other types are ignored. For home, mobile A, mobile B the result
                // is B; with no mobile number it stays empty.
                for (; !phones.isAfterLast(); phones.moveToNext()) {

                    int index = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

                    int typeindex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);

                    int phone_type = phones.getInt(typeindex);

                    String phoneNumber = phones.getString(index);

                    switch (phone_type) {

                        case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                            phoneResult = phoneNumber;
                            break;

                    }

                }
                if (!phones.isClosed()) {
                    phones.close();
                }
            }
        }

        // The empty string here is what ends up in the phone field when nothing matches.
        return phoneResult;
    }
}
