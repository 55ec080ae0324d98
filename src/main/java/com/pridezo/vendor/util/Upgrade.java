/*
 * Checks the server for a newer build and, if the user agrees, downloads the APK into the app's
 * private files folder, checks it, and opens the system installer. check sends the installed
 * version code, parses the reply into updateBean, and decides whether to show showCheckDialog. The
 * confirm button builds a progress notification under id 18 and starts downFile on a worker
 * thread. That thread sends progress, failure and completion as messages to handler, and handler
 * alone updates the notification. hasSameSignature must pass before down posts INSTALL, which
 * starts startInstall.
 */
package com.pridezo.vendor.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.pridezo.vendor.R;
import com.pridezo.vendor.beans.UpdateBean;
import com.pridezo.vendor.views.EcejDialog;
import com.pridezo.vendor.volley.AppKeyParams;
import com.pridezo.vendor.volley.IRequest;
import com.pridezo.vendor.volley.RequestListener;
import com.pridezo.vendor.volley.VolleyErrorHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class Upgrade {
    /**
     * Codes for handler's what field; they are only compared within this class.
     */
    private static final int RENEW = 0;
    private static final int FAIL = 1;
    private static final int INSTALL = 2;
    private Activity context;
    private UpdateBean updateBean;
    /**
     * File name under getFilesDir() that the notification intent, downFile and startInstall all
     * build their File from, so it must stay the same for all of them.
     */
    private String UPDATE_SERVERAPK = "UpdateAndroid.apk";
    private NotificationManager notificationManager;
    private Notification notification;
    private RemoteViews contentView;
    /**
     * Optional text to toast when an update exists but no dialog is wanted; null or empty shows
     * nothing.
     */
    private String message;
    public Upgrade(Activity context){
        this.context = context;
    }

    public Upgrade(Activity context, String message){
        this.context = context;
        this.message = message;
    }

    /**
     * Returns at once; the reply arrives later in requestSuccess, which fills updateBean before
     * any dialog reads it.
     */
    public void check(){
        AppKeyParams params = new AppKeyParams();
        // Sends this build's versionCode so the server can decide what to return.
        params.put("internalVersionNo", String.valueOf(getVersionCode()));
        params.put("platform", "android");
        IRequest.postSingle(context, Urls.VersionInfo, params, new RequestListener() {
            @Override
            public void requestSuccess(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    JSONObject data = obj.optJSONObject("data");
                    updateBean = com.alibaba.fastjson.JSONObject.parseObject(data.toString(),UpdateBean.class);


                    // The saved value is the version the user chose to skip, defaulting to 0, not
                    // the installed one. Example: saved 0 and server 12 goes on; after the user
                    // ticks the box for 12, the next reply of 12 is silent unless forceUpdateFlag
                    // is 1.
                    if ((Integer)SharedUtil.getSP(context, Constants.versionCode,0) != updateBean.internalVersionNo || updateBean.forceUpdateFlag == 1) {
                        // hintUpdateFlag 1 shows the dialog; any other value only toasts the
                        // optional message.
                        if(updateBean.hintUpdateFlag == 1) {
                            showCheckDialog();
                        }else{
                            if(message != null && !message.equals(""))
                               Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void requestError(VolleyError error) {
                ToastUtil.makeToast(context, VolleyErrorHelper.getMessage(error, context));
            }
            @Override
            public void requestOther(String error) {
            }
        });


    }
    /**
     * Reads the versionCode of this app's own package from PackageManager.
     */
    private int getVersionCode(){
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return packInfo.versionCode;
    }

    private void showCheckDialog(){
        // Not cancelable, so the back key can't close it; on a forced update neither button closes
        // it either.
        final EcejDialog myDialog = new EcejDialog(context,R.style.EcejDialog);
        myDialog.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_check, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.dialog_check_title);
        tvTitle.getPaint().setFakeBoldText(true);
        TextView tvContent = (TextView) view.findViewById(R.id.dialog_check_content);
        tvContent.setText(updateBean.updateDescription);
        Button btnCancel = (Button) view.findViewById(R.id.dialog_check_cancel);

        final CheckBox checkBox = (CheckBox)view.findViewById(R.id.checkBox);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A forced update ignores cancel; otherwise a ticked box stores this version so
                // check stays silent for it.
                if(updateBean.forceUpdateFlag != 1) {
                    if(checkBox.isChecked())
                        SharedUtil.putSP(context, Constants.versionCode, updateBean.internalVersionNo);
                    myDialog.cancel();
                }
            }
        });
        Button btnConfirm = (Button) view.findViewById(R.id.dialog_check_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On a forced update the dialog stays open, so the user can't go on without it.
                if(updateBean.forceUpdateFlag != 1) {
                    myDialog.cancel();
                }

                ToastUtil.showShortText(context,"软件开始下载");
                // Kept in fields because handler later changes the same RemoteViews and reposts
                // under id 18, so downFile and down depend on this click having run first.
                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notification = new Notification();
                notification.icon = R.drawable.ic_launcher;
                notification.tickerText = "开始下载";
                contentView = new RemoteViews(context.getPackageName(), R.layout.notification_item);
                contentView.setTextViewText(R.id.notification_text, "正在下载");
                contentView.setProgressBar(R.id.notification_progressbar, 100, 0, false);
                notification.contentView = contentView;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Tapping the notification opens the same file that downFile writes.
                intent.setDataAndType(Uri.fromFile(new File(context.getFilesDir(), UPDATE_SERVERAPK)), "application/vnd.android.package-archive");
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
                notification.contentIntent = pendingIntent;
                notificationManager.notify(18, notification);
                downFile(updateBean.updateUrl);
            }
        });

        myDialog.setContentView(view);
        myDialog.show();

    }

    public void downFile(final String url){
        // Network and file I/O run off the UI thread; everything visible goes through handler.
        new Thread(){
            public void run(){
                FileOutputStream fileOutputStream = null;
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                HttpResponse response;
                try {
                    response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    // Can be -1 when the server sends no length; progress is then never reported.
                    long length = entity.getContentLength();
                    InputStream is = entity.getContent();
                    if(is!= null){

                        // the app's own folder: no other app can replace the file after its check
                        File file = new File(context.getFilesDir(),UPDATE_SERVERAPK);
                        fileOutputStream = new FileOutputStream(file);
                        file.setReadable(true, false);   // the installer reads it; only the app writes it
                        byte[] b = new byte[1024];
                        int count = 0;
                        int charb = -1;
                        int times = 0;
                        while ((charb = is.read(b))!=-1) {
                            fileOutputStream.write(b,0,charb);
                            count+=charb;
                            // only report progress on every 17th read to limit notification updates, and only with a known length
                            if(times == 16 && length > 0) {
                                Message message = handler.obtainMessage();
                                message.what = RENEW;
                                Bundle bundle = new Bundle();
                                bundle.putLong("max", length);
                                // Multiplies as long first, since count*100 in int overflows past
                                // about 21 MB. Example: count 17,408 of length 1,000,000 gives 1.
                                int progress = (int) (count * 100L / length);
                                bundle.putInt("progress", progress);
                                message.setData(bundle);
                                handler.sendMessage(message);
                                times = 0;
                            }else{
                                ++times;
                            }


                        }
                    }
                    fileOutputStream.flush();
                    if(fileOutputStream!=null){
                        fileOutputStream.close();
                    }
                    File apk = new File(context.getFilesDir(),UPDATE_SERVERAPK);
                    // Keeps only an archive with this app's package name and identical signing
                    // certificates; otherwise deletes it and returns without any message, so the
                    // notification keeps its last progress text.
                    if(!hasSameSignature(apk)){
                        apk.delete();
                        return;
                    }
                    down();
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(FAIL);
                } finally {
                    // Runs on every path, the early return included, and releases the connection
                    // and the stream.
                    client.getConnectionManager().shutdown();
                    try {
                        if(fileOutputStream!=null) fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        }.start();
    }

    /**
     * Made when the Upgrade is constructed and bound to that thread's Looper, so the constructor
     * must run on a thread with a Looper, usually the main one.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle;
            switch(msg.what){
                case RENEW:
                    bundle = msg.getData();
                    contentView.setProgressBar(R.id.notification_progressbar, 100, bundle.getInt("progress"), false);
                    contentView.setTextViewText(R.id.notification_text, "已下载" + bundle.getInt("progress") + "%");
                    notificationManager.notify(18, notification);
                    break;
                case INSTALL:
                    contentView.setProgressBar(R.id.notification_progressbar, 100, 100, false);
                    contentView.setTextViewText(R.id.notification_text, "已下载100%");
                    // FLAG_AUTO_CANCEL lets a tap remove the finished notification.
                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                    notificationManager.notify(18, notification);
                    // Opens the installer at once; the notification's intent stays for a later
                    // tap.
                    startInstall();
                    Toast.makeText(context.getApplicationContext(), "下载完毕", Toast.LENGTH_LONG).show();
                    break;
                case FAIL:
                    contentView.setTextViewText(R.id.notification_text, "下载失败");
                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                    notificationManager.notify(18, notification);
                    break;
            }
        }
    };

    /**
     * Arrays.equals needs the same certificates in the same order; a file that can't be parsed or
     * has no signatures gives false.
     */
    private boolean hasSameSignature(File apk){
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if(archive == null || archive.signatures == null || !context.getPackageName().equals(archive.packageName)){
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void startInstall(){
        File file = new File(context.getFilesDir(),UPDATE_SERVERAPK);
        Intent intent = new Intent();
        // NEW_TASK so the installer starts as its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Can be called from the worker thread; it only posts INSTALL, so the work runs on handler's
     * thread.
     */
    public void down() {
        Message message = handler.obtainMessage();
        message.what = INSTALL;
        handler.sendMessage(message);
    }
}
