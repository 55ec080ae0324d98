package com.pridezo.vendor.ui.bill;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 金额输入限制：最多两位小数，"." 补成 "0."，开头的 0 后只能跟小数点，整数部分最多六位。
 */
public class TextLimit implements TextWatcher {

    private final EditText editText;

    public TextLimit(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        String limited = text;
        int dot = text.indexOf(".");
        if (dot >= 0 && text.length() - 1 - dot > 2) {
            limited = text.substring(0, dot + 3);
        }
        if (limited.startsWith(".")) {
            limited = "0" + limited;
        }
        if (limited.startsWith("0") && limited.length() > 1 && limited.charAt(1) != '.') {
            limited = limited.substring(0, 1);
        }
        dot = limited.indexOf(".");
        if ((dot < 0 ? limited.length() : dot) > 6) {
            limited = limited.substring(0, 6) + (dot < 0 ? "" : limited.substring(dot));
        }
        if (!limited.equals(text)) {
            editText.setText(limited);
            editText.setSelection(limited.length());
        }
    }
}
