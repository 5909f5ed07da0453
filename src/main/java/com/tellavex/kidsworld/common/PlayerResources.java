/*
 * Holds static references to the current video view and player controls, plus a resource id
 * lookup.
 */
package com.tellavex.kidsworld.common;

import android.content.Context;

public class PlayerResources
{

    public static VideoView_K vdo = null;
    public static PlayerControlLayout _playercontrollayout = null;
    /**
     * With defType, the name is looked up in this app's package; without it, Android needs a fully
     * qualified name such as package:type/entry.
     */
    public static int getIdentifier(Context context,String name, String defType)
    {
        if(defType != null)
        {
            return context.getResources().getIdentifier(name,defType, context.getPackageName());
        }
        else
        {
            return context.getResources().getIdentifier(name,null, null);
        }


    }


}
