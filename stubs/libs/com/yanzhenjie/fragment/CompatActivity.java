/* Stand-in for com.yanzhenjie:fragment (not served by any registry), the base of Album 2.0.2's AlbumActivity: an activity that shows NoFragments in one container, stacked. */
package com.yanzhenjie.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

/** Only the members Album calls. */
public abstract class CompatActivity extends AppCompatActivity {

    /** The id of the container the fragments go into. */
    protected abstract int fragmentLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressWarnings("unchecked")
    public <T extends NoFragment> T fragment(Class<T> fragmentClass, Bundle argument) {
        return (T) Fragment.instantiate(this, fragmentClass.getName(), argument);
    }

    /** Shows the fragment on top of the ones already shown. */
    public void startFragment(NoFragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        manager.beginTransaction()
                .add(fragmentLayoutId(), fragment, fragment.getClass().getName() + manager.getBackStackEntryCount())
                .addToBackStack(null)
                .commit();
    }

    /** Closes the top fragment when another is under it; false when it is the only one. */
    public boolean onBackStackFragment() {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 1) {
            manager.popBackStackImmediate();
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
