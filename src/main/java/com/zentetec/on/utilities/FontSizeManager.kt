package com.zentetec.on.utilities

import android.content.Context
import android.preference.PreferenceManager

import com.zentetec.on.core.App
import com.zentetec.on.data.sharedPreferences.FontSizeHolder

class FontSizeManager {


    lateinit var fontSizeHolder:FontSizeHolder

    /**
     * Replaced in init by the stored size, so 22 holds only until construction finishes.
     */
    var fontSize:Int = 22//default font size
    var fontSizeList :List<Int> = listOf(13, 16, 19, 22, 25, 28, 31) //define array of font size

    /**
     * Derived from the stored size in init when that size is in the list, recomputed in
     * setContentFontSize, and read by isMaximum/isMinimum.
     */
    var currentPos :Int= 2 //default position

    init {
        // Constructing directly also replaces the shared instance.
        ins = this

        val prefs = PreferenceManager.getDefaultSharedPreferences(App.instance)
        fontSizeHolder = FontSizeHolder(prefs)

        fontSize = fontSizeHolder.fontSize
        val storedPos = fontSizeList.indexOf(fontSize)
        if (storedPos >= 0) currentPos = storedPos
    }

    companion object {
        var ins: FontSizeManager? = null
        val instance: FontSizeManager @JvmName("instance") get() = getInstance()
        lateinit var _context:Context
        fun getInstance():FontSizeManager {
            if (ins == null) {
                ins = FontSizeManager()
            }

            return ins!!
        }
    }


    val fontSize_2:Float get(){
        return fontSize.toFloat()  //return current font size
    }

    //get position in array list and set to font size
    fun setContentFontSize(position:Int) {
        // get position of current font size
        currentPos = fontSizeList.indexOf(fontSize)+  position

        //when current font size is small
        if(currentPos<= 0){
            // position is a step relative to the current size, not an index. Example: 22 (index 3)
            // with +1 gives 25; 31 with +1 clamps to index 6 and stays 31. A size missing from the
            // list gives indexOf -1, so +1 lands on 13.
            currentPos = 0
        }

        //when current font size is maximum
        if(currentPos >= fontSizeList.size)
            currentPos = fontSizeList.size-1

        //set current font size to defined array list
        fontSize = fontSizeList[currentPos]
        // Saved on every call, even when clamping leaves the size unchanged.
        fontSizeHolder.saveFontSize(fontSize)

    }

    fun isMaximum() :Boolean{
        return (currentPos == fontSizeList.size-1)
    }

    fun isMinimum():Boolean{
        return (currentPos==0)
    }

    fun getCurrentSize():Int {
        return currentPos
    }

    fun getFontSizeListSize():Int{
        return fontSizeList.size
    }
}
