/*
 * Shows a placeholder screen. onCreateView inflates the test layout, and initBasicData sets the
 * title from a string resource and makes the search view answer taps with a fixed toast.
 */
package com.dorvonix.datacubeper.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ct.incrementadapter.NoDoubleClickListener;
import com.dorvonix.datacubeper.R;
import com.dorvonix.datacubeper.app.BaseApplication;

public class TestFragment extends Fragment {
    
    private View contentView;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_test, container, false);
        initBasicData();
        return contentView;
    }
    
    private void initBasicData() {
        ((TextView) contentView.findViewById(R.id.show_title)).setText(R.string.menu_test);
        // The search view performs no search; each tap only shows the same message.
        contentView.findViewById(R.id.show_search).setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Toast.makeText(BaseApplication.getContext(), "程序猿正在努力代码中", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
