package com.torritor.tool.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.torritor.allpos.R;
import com.torritor.allpos.application.AllPosApp;

public class IPEditText extends LinearLayout
{
    // IP地址四段的输入框
    private EditText[] mEditIPArray;
    // 以数组的形式存放每一个选项输入框中的文本值
    private String[] mTextArray = { "0", "0", "0", "0" };
    
    int[] layoutArray={R.layout.layout_ip_edittext,R.layout.layout_ip_edittext_1};

    public IPEditText(Context context, AttributeSet attrs)
   {
       super(context, attrs);
       // mIntSkin indexes layoutArray, so it must be 0 or 1, and each layout must supply the four
       // ip_* ids looked up below.
       LayoutInflater.from(context).inflate(layoutArray[AllPosApp.mIntSkin], this);
       mEditIPArray = new EditText[] { (EditText) findViewById(R.id.ip_first), 
               (EditText) findViewById(R.id.ip_second),
               (EditText) findViewById(R.id.ip_third),
               (EditText) findViewById(R.id.ip_fourth)};
       for(int i = 0; i < 4; i++){
           mEditIPArray[i].addTextChangedListener(new MyTextWatcher(i));
       }
   }
    public String getText(){
    	
    	return new StringBuilder(String.valueOf(mTextArray[0])).append(".").append(mTextArray[1])
    	  .append(".").append(mTextArray[2]).append(".").append(mTextArray[3]).toString();
    }
    public void setText(String strIp){
    	// The -1 limit keeps trailing empty parts, so "10.0.0." gives an empty fourth segment;
    	// strIp needs at least four parts, and anything after the fourth is ignored.
    	String[] ips = strIp.split("\\.", -1);
    	for(int i=0;i<4;i++){
    		mTextArray[i]=ips[i];
    		// setText fires that box's watcher, which rewrites the same segment and, for a
    		// three-digit value, moves focus to the next box.
    		mEditIPArray[i].setText(ips[i]);
    	}
    }

    class MyTextWatcher implements TextWatcher {
        // 记录输入框的位置
        int mPos = 0;

        public MyTextWatcher(int pos) {
            mPos = pos;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 非空校验并且输入内容的长度超过两位或者包含“.”，则执行下列判断；一两位数字直接记下
            if (s != null && s.length() > 0) {
                // One or two characters are stored as typed; three or more characters, or a dot,
                // mean the segment is complete and must be checked.
                if (s.length() > 2 || s.toString().trim().contains(".")) {
                    String beforeDot;
                    // 若包含“.”，取第一个“.”之前的内容作为该输入框的值
                    if (s.toString().trim().contains(".")) {
                        beforeDot = s.toString().substring(0, s.toString().indexOf('.'));
                        mTextArray[mPos] = beforeDot;
                        // Rewriting the box re-enters this watcher with the shorter text before
                        // the checks below run; for example, typing "12." stores "12" and then
                        // moves focus to the next box.
                        mEditIPArray[mPos].setText(mTextArray[mPos]);
                        if (beforeDot.length() == 0) {
                            return;
                        }
                    } else {
                        mTextArray[mPos] = s.toString().trim();
                    }
                    // 判断输入的值是否大于255，若大于255则置为255
                    if (Integer.parseInt(mTextArray[mPos]) > 255) {
                        mTextArray[mPos] = "255";
                        mEditIPArray[mPos].setText(mTextArray[mPos]);
                        return;
                    }
                    
                    if(mPos != 3){
                        // 将焦点移到下一位置
                        mEditIPArray[mPos + 1].setFocusable(true);
                        mEditIPArray[mPos + 1].requestFocus();
                    }
                } else {
                    mTextArray[mPos] = s.toString().trim();
                }
            } else {
                mTextArray[mPos] = "";
            }
            // 如果删除了，则在删除为空后自动回退到上一位置
            if (mPos == 0 || start != 0 || s.length() != 0) {
                return;
            } else {
                mEditIPArray[mPos - 1].setFocusable(true);
                mEditIPArray[mPos - 1].requestFocus();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
