/*
 * Shows a centered confirm/cancel dialog built from the layout_delete_dialog view, and uses it to
 * offer installing a downloaded APK. showDialog creates and shows an AlertDialog first, then
 * inflates the custom view and wires both buttons so each runs the caller's listener, if any, and
 * then dismisses. Last, setDialogWindow restyles the window and swaps in the view.
 */
package com.valnolix.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fligallery.android.R;

import java.io.File;

/**
 * <p>对话框窗口工具类</p>
 *
 */
public class DialogUtils {
    /**
     * 设置对话框的样式
     */
    private static void setDialogWindow(AlertDialog alertDialog, View dialogView) {
       // This runs after dialog.show(), because AlertDialog fills its window with its own content
       // while showing; setting the content view afterwards keeps the custom layout from being
       // replaced.
       Window window = alertDialog.getWindow();
        //变暗：数值范围0-1 1:全暗 0:全亮
        window.setDimAmount(0.5f);
        // A transparent window background lets only the inflated layout's own background show, not
        // the default dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);
        // The width is fixed at DeviceUtils.dp2px(250), while the height wraps the content.
        window.setLayout(DeviceUtils.dp2px(250), WindowManager.LayoutParams.WRAP_CONTENT);
        window.setContentView(dialogView);

    }

    /**
     * Two-button form with no cancel listener, so cancel only dismisses.
     */
    public static void showDialog(final Context context, String title, View.OnClickListener okCallback){
        showDialog(context,title,okCallback,null);
    }

    /**
     * 自定义的删除弹窗
     */
    public static void showDialog(final Context context, String title, View.OnClickListener okCallback, View.OnClickListener cancelCallBack) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        View view = View.inflate(context, R.layout.layout_delete_dialog, null);
        TextView tvTitle = view.findViewById(R.id.tv_msg);
        TextView tvOk = view.findViewById(R.id.tv_ok);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        tvTitle.setText(title);

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (okCallback!=null) {
                    okCallback.onClick(view);//调用者实现此接口，来做确定点击后的处理
                }
                dialog.dismiss();
            }
        });
        //取消按钮没传入监听事件则只是隐藏弹框
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cancelCallBack!=null) {
                    cancelCallBack.onClick(view);//调用者实现此接口，来做取消点击后的处理
                }
                dialog.dismiss();
            }
        });
        setDialogWindow(dialog, view);
    }

    /**
     * Does nothing if the APK file is missing. Otherwise the OK button starts the install screen
     * for the file's absolute path, and cancel just closes the dialog.
     */
    public static void showInstallApk(final Context context, final File apk) {
        if (!apk.exists()) {
            return;
        }
        showDialog(context, "新版安装包已备好", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(DeviceUtils.getInstallApkIntent(apk.getAbsolutePath()));//启动安装页面
            }
        });
    }
}
