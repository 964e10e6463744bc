/*
 * Wraps one private SharedPreferences file with typed put, get, update and remove calls. Each
 * write opens a new editor and calls commit, so the value is stored synchronously before the
 * method returns, and the commit result is ignored. The single-argument getters supply their own
 * defaults, and these differ by type.
 */
package com.torritor.allpos.tool;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * MyPrefsService
 */
public class MyPrefsService {
    /** 偏好设置文件*/
    private SharedPreferences preferences;
    
    protected Context mContext;
    
    public MyPrefsService(Context context, String filename){
        preferences = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        mContext = context;
    }

    /** 添加键值对*/
    public void putString(String name,String value){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(name, value);
        editor.commit();
    }

    /** 返回键值*/
    public String getString(String name){
        // A missing key reads as an empty string.
        return preferences.getString(name, "");
    }
    
    /** 返回键值*/
    public String getString(String name,String defaultValue){
        return preferences.getString(name, defaultValue);
    }
    
    /** 删除指定KEY索引 */
    public void removeKey(String strKeyName) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(strKeyName);
        editor.commit();
    }
    /** 修改指定的键值*/
    public void updateString(String name,String value){
        SharedPreferences.Editor editor = preferences.edit();
        // The update first removes the key and commits, then puts the new value and commits again
        // through the same editor, so there are two synchronous writes.
        editor.remove(name).commit();
        editor.putString(name, value);
        editor.commit();
    }

    //BOOLEAN类型
    public void putBoolean(String name,boolean value){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(name, value);
        editor.commit();
    }
    public Boolean getBoolean(String name){
        // A missing boolean reads as true, so a flag such as FirstStart counts as set until
        // something writes it.
        return preferences.getBoolean(name, true);
    }
    public Boolean getBoolean(String name,boolean defaultValue){
        return preferences.getBoolean(name, defaultValue);
    }
    public void updateBoolean(String name,boolean value){
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(name).commit();
        editor.putBoolean(name, value);
        editor.commit();
    }
    
 //INT类型
    public void putInt(String name,int value){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(name, value);
        editor.commit();
    }
    public int getInt(String name){
        // A missing int reads as -1.
        return preferences.getInt(name, -1);
    }
    public int getInt(String name,int defaultValue){
        return preferences.getInt(name, defaultValue);
    }
    public void updateInt(String name,int value){
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(name).commit();
        editor.putInt(name, value);
        editor.commit();
    }
    //Long类型
    public void putLong(String name,long value){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(name, value);
        editor.commit();
    }
    public long getLong(String name){
        // A missing long reads as 0.
        return preferences.getLong(name, 0);
    }
    public void updateLong(String name,long value){
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(name).commit();
        editor.putLong(name, value);
        editor.commit();
    }
    /** 删除指定索引 或 全部*/
    public void deletes(String name){
        SharedPreferences.Editor editor = preferences.edit(); 
        // An empty name clears every key in the file; any other name removes only that key.
        if(!"".equals(name)){
            editor.remove(name).commit();
        } else {
            editor.clear().commit(); 
        }
    }
    /** 返回全部偏好设置*/
    public Map<String, String> getAllPerferences(){
        // Returns the file's entries from getAll, cast to a String map.
        return (Map<String, String>) preferences.getAll();
    }
    /** 是否存在相关的键名*/
    public boolean contains(String key) { 
        // Reports whether the key exists, whatever type its value is stored as.
        return preferences.contains(key);
    }
}
