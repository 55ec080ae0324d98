package com.pridezo.vendor.app;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pridezo.vendor.volley.RequestManager;

/**
 * 应用入口：保存全局Context，初始化网络请求队列和图片加载器。
 */
public class AppApplication extends Application {

    private static Context context;

    /**
     * 全局的Application Context，onCreate之前为null
     */
    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // Volley请求队列，所有IRequest请求都加入这个队列
        RequestManager.init(context);
        // PersonalFrag、AboutActivity直接调用ImageLoader.displayImage，这里先完成初始化
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (imageLoader.isInited()) {
            // 每个Application只配置一次；重新创建时换成新的配置
            imageLoader.destroy();
        }
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }
}
