/*
 * Drives a countdown on a send button: each tick shows the remaining whole seconds and disables
 * clicks, and when it finishes it restores the label and enables the button again.
 */
package com.pridezo.vendor.util;

import android.os.CountDownTimer;
import android.widget.TextView;

public class TimeCount extends CountDownTimer {  
    private TextView send;
    /**
     * A value of 1 picks the voice-code label on finish; the three-argument constructor leaves it
     * at 0, which picks the verification-code label.
     */
    private int isVoice;
	public TimeCount(long millisInFuture, long countDownInterval,TextView send) {  
        super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔  
        this.send = send;
    }  

	public TimeCount(long millisInFuture, long countDownInterval,TextView send,int isVoice) {
		super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔  
        this.send = send;
        this.isVoice = isVoice;
	}
	
    @Override  
    public void onFinish() {//计时完毕时触发  
    	if (isVoice==1) {
    		send.setText("获取语音码");
		}else {
			send.setText("获取验证码");
		}
        send.setClickable(true);
    }  
    @Override  
    public void onTick(long millisUntilFinished){//计时过程显示  
        // Integer division rounds down, so 59999 ms shows 59秒.
        send.setText(millisUntilFinished /1000+"秒");
        send.setClickable(false);
    }  
}
