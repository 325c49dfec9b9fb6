/* Stand-in for com.yanzhenjie:fragment (not served by any registry): the fragment base of Album 2.0.2's pages, with its own toolbar and fragment results. */
package com.yanzhenjie.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

/** Only the members Album calls. */
public class NoFragment extends Fragment {

    private Toolbar toolbar;
    private NoFragment resultTarget;
    private int requestCode;
    private int resultCode;
    private Bundle result;

    /** Makes the toolbar this page's bar: its menu comes from onCreateOptionsMenu, its arrow goes back. */
    public void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
        onCreateOptionsMenu(toolbar.getMenu(), getActivity().getMenuInflater());
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return onOptionsItemSelected(item);
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    public void displayHomeAsUpEnabled(Drawable icon) {
        if (toolbar != null) toolbar.setNavigationIcon(icon);
    }

    public void displayHomeAsUpEnabled(int iconRes) {
        if (toolbar != null) toolbar.setNavigationIcon(iconRes);
    }

    public void setTitle(CharSequence title) {
        if (toolbar != null) toolbar.setTitle(title);
    }

    public <T extends NoFragment> T fragment(Class<T> fragmentClass, Bundle argument) {
        return ((CompatActivity) getActivity()).fragment(fragmentClass, argument);
    }

    /** Shows the fragment; its setResult comes back to this one's onFragmentResult when it closes. */
    public void startFragmentForResult(NoFragment fragment, int requestCode) {
        fragment.resultTarget = this;
        fragment.requestCode = requestCode;
        ((CompatActivity) getActivity()).startFragment(fragment);
    }

    public void setResult(int resultCode) {
        setResult(resultCode, null);
    }

    public void setResult(int resultCode, Bundle result) {
        this.resultCode = resultCode;
        this.result = result;
    }

    public void onFragmentResult(int requestCode, int resultCode, Bundle result) {
    }

    /** Closes this page: the one under it gets its result; the only page closes the activity. */
    public void finish() {
        if (!((CompatActivity) getActivity()).onBackStackFragment()) {
            getActivity().finish();
        } else if (resultTarget != null) {
            resultTarget.onFragmentResult(requestCode, resultCode, result);
        }
    }
}
