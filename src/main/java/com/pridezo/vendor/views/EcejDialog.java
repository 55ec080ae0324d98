package com.pridezo.vendor.views;

import android.app.Dialog;
import android.content.Context;

/**
 * 应用统一的对话框: 一个带主题(R.style.EcejDialog)的 Dialog.
 * 调用方自己 setContentView / setCancelable / show / cancel.
 */
public class EcejDialog extends Dialog {

    /**
     * @param context 上下文
     * @param theme   对话框主题, 例如 R.style.EcejDialog
     */
    public EcejDialog(Context context, int theme) {
        super(context, theme);
    }
}
