/*
 * Supplies an InputFilter that keeps an inserted run of text only when every character in it is a
 * digit or a letter as Character judges case, so letters outside ASCII also pass; otherwise the
 * whole run is dropped.
 */
package com.dorvonix.datacubeper.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;

public class InputFilterUtil {

    public static InputFilter numberCase(){
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Stays true for an empty run, as on a deletion, so such edits always pass.
                boolean isTure = true;

                for (int i = start; i < end; i++){

                    //只允许数字、大写字母、小写字母
                    char indexChar = source.charAt(i);

                    isTure = false;

                    if(Character.isDigit(indexChar)){
                        isTure = true;
                    }
                    if(Character.isUpperCase(indexChar)){
                        isTure = true;
                    }
                    if(Character.isLowerCase(indexChar)){
                        isTure = true;
                    }

                    if(!isTure){
                        break;
                    }
                }
                Log.d(InputFilterUtil.class.getName(), "filter: " + isTure);
                // Returning "" discards the entire run, so one bad character rejects a whole
                // pasted string.
                return isTure ? source : "";
            }
        };
    }

}
