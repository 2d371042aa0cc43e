/*
 * An EditText that reports its text only after typing pauses. While a listener is set, each edit
 * raises a pending count and queues a delayed message. The handler fires onDelayedTextChanged only
 * for the message of the last edit, that is, when the count has fallen to 1. Edits made with no
 * listener set are neither counted nor delayed.
 */
package com.example.threelibrary.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.EditText;

public class DelayEditText extends EditText {

    private String tag = "MyEditText";
    private String text;
    private DelayTextWatcher watcher = new DelayTextWatcher();
    private int pendingCount = 0;
    /**
     * Pause in milliseconds after the last edit, 3000 by default; a change applies only to
     * messages queued afterwards.
     */
    public int delayMillis = 3 * 1000;

    @SuppressLint("HandlerLeak")
    Handler handler;

    public DelayEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        new Handler();
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0x12121212:
                        // E.g. three quick edits queue three messages: the first two only lower
                        // the count from 3 to 2 and then to 1, and the third, arriving delayMillis
                        // after the final edit, reports the latest text.
                        if (pendingCount == 1) {
                            if(listener!=null){
                                listener.onDelayedTextChanged(text);
                            }
                            pendingCount = 0;
                        } else {
                            pendingCount--;
                        }
                        break;
                }
            }
        };
        this.addTextChangedListener(watcher);
    }

    private class DelayTextWatcher implements TextWatcher {

        /**
         * 编辑框的内容发生改变之前的回调方法
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int before,
                                      int count) {
        }

        /**
         * 编辑框的内容正在发生改变时的回调方法 >>用户重新输入内容了
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        /**
         * 编辑框的内容改变以后,用户没有继续输入时 的回调方法
         */
        @Override
        public void afterTextChanged(Editable s) {
            text = s.toString();
            Log.e(tag, "text = " + text);

            if(listener!=null){
                pendingCount++;
                // The raw change is also passed through at once, before the delayed report.
                listener.afterTextChanged(s);

                Message message = new Message();
                message.what = 0x12121212;
                handler.sendMessageDelayed(message, delayMillis);
            }
        }
    }

    public void setDelayMilis(int milis) {
        this.delayMillis = milis;
    }

    private OnTextChangeListener listener =null;
    //定义监听接口
    public interface OnTextChangeListener {
        public void onDelayedTextChanged(String text);
        public void afterTextChanged(Editable editable);
    }
    //暴露方法给调用者，方便使用
    public void setOnTextChangerListener(OnTextChangeListener onTextChangerListener) {
        this.listener = onTextChangerListener;
    }
}
