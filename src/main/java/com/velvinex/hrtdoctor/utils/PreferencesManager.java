/*
 * Stores a few settings in a private SharedPreferences file reached through one lazily created
 * instance: a user id, a keyword list and a boolean flag. Keywords live as one comma-joined string
 * that is split back into a list on read. Writes use apply(), so they are saved asynchronously.
 */
package com.velvinex.hrtdoctor.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class PreferencesManager {

    private static PreferencesManager instance = null;
    private SharedPreferences mPrefer;

    private static final String PREFER_NAME = "hrtdoctor";
    private PreferencesManager(Context context) {
        mPrefer = context.getSharedPreferences(PREFER_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that concurrent first calls build just one instance; later calls ignore
     * their context.
     */
    public synchronized static PreferencesManager getInstance(Context context) {
        if (instance == null) {
            instance = new PreferencesManager(context);
        }
        return instance;
    }

    public int getUserid(){
        return mPrefer.getInt("userid", 0);
    }

    public void setUserid(int userid){
        SharedPreferences.Editor mPreferEdit = mPrefer.edit();
        mPreferEdit.putInt("userid", userid);
        mPreferEdit.apply();
    }

    public ArrayList<String> getSearchKeywords(){
        ArrayList<String> list = new ArrayList<>();
        String keywords = mPrefer.getString("keywords","");
        // An empty stored string returns an empty list, because splitting "" would give one empty
        // element.
        if (!keywords.equals(""))
            Collections.addAll(list, keywords.split(","));
        return list;
    }

    public void setSearchKeywords(ArrayList<String> words){
        String keywords = "";
        if (words != null && words.size() > 0){
            for (String str: words){
                // Each word gets a leading comma and the first comma is cut off below: ["a","b"]
                // becomes ",a,b" then "a,b"; null or empty input stores "".
                keywords = String.format("%s%s", keywords, "," + str);
            }
            keywords = keywords.substring(1, keywords.length());
        }
        SharedPreferences.Editor mPreferEdit = mPrefer.edit();
        mPreferEdit.putString("keywords", keywords);
        mPreferEdit.apply();
    }


    public void setShowXieyi(boolean xieyi){
        SharedPreferences.Editor mPreferEdit = mPrefer.edit();
        mPreferEdit.putBoolean("is_show_xieyi", xieyi);
        mPreferEdit.apply();
    }
    public boolean getShowXieyi(){
        return mPrefer.getBoolean("is_show_xieyi", false);
    }

}
