/* Stand-in for PatternLockView's PatternLockViewListener (com.andrognito.patternlockview.listener): told when a pattern starts, grows, is finished or is cleared. */
package com.andrognito.patternlockview.listener;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public interface PatternLockViewListener {
    void onStarted();

    void onProgress(List<PatternLockView.Dot> progressPattern);

    void onComplete(List<PatternLockView.Dot> pattern);

    void onCleared();
}
