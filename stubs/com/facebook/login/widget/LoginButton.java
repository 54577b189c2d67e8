// Stand-in for the Facebook SDK's LoginButton (sign-in service, not rebuilt): a click starts the Facebook sign-in
// screen for a result; a listener set on it runs beside the sign-in.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

public class LoginButton extends Button {

    public static final String SIGN_IN_ACTION = "com.facebook.login.SIGN_IN";

    private OnClickListener extraListener;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (extraListener != null) {
                    extraListener.onClick(v);
                }
                Context context = getContext();
                while (!(context instanceof Activity)) {
                    context = ((ContextWrapper) context).getBaseContext();
                }
                ((Activity) context).startActivityForResult(new Intent(SIGN_IN_ACTION), CallbackManager.REQUEST_CODE);
            }
        });
    }

    /**
     * Ignores the permissions, unlike the SDK, which asks for them at sign-in; which fields come
     * back depends only on the screen's result extras.
     */
    public void setReadPermissions(String... permissions) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(callback);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        extraListener = listener;
    }
}
