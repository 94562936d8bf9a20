/*
 * Picks the last captured line that contains the full stock code, then shows or hides the
 * parallel-stock row. Each line is read as a five-character code, a name, an '=' and a second code
 * with its own name. Whichever code differs from the current one is shown with translated text. A
 * click on that text reopens the quote screen for that code.
 */
package com.zentetec.on.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.zentetec.on.R
import com.zentetec.on.core.App
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.sdk25.coroutines.onClick

class ParallelStockLineAction constructor(private val stringLine:Ref.ObjectRef<List<String>>, private val targetLine:Ref.ObjectRef<String>, private val activity:QuoteActivity, private val fullStockCode:Ref.ObjectRef<String>):()->Unit{
    override fun invoke(){
        //keep the last line that contains the full stock code
        for(i:String in stringLine.element) {
            if (i.contains(fullStockCode.element)) {
                targetLine.element=i
            }
        }

        // Index of the first '='; it stays 0 when no '=' is found.
        var equalSignPosition=0
        for (i:Int in 0 until targetLine.element.length-1){
            if (targetLine.element[i]=='='){
                equalSignPosition=i
                break
            }
        }

        if(targetLine.element!="null"){
            activity.findViewById<View>(R.id.quote_stock_parallel).visibility=View.VISIBLE
            var parallelStock=Ref.ObjectRef<String>()
            parallelStock.element=""
            val searchedStockCode=targetLine.element.substring(0,5)

            // If the line starts with the current code, the parallel code is the five characters
            // after '='. For example, "00001 A=00002 B" with current "00001" gives "00002 B"; with
            // current "00002" it gives "00001 A".
            if(searchedStockCode==fullStockCode.element){//此為相同股票
                parallelStock.element=targetLine.element.substring(equalSignPosition+1,equalSignPosition+6)
                activity.findViewById<TextView>(R.id.edt_quote_stock_parallel).text=App.getInstance().translate(parallelStock.element+" "+targetLine.element.substring(equalSignPosition+7))
            }else{//此為平行股票
                parallelStock.element=targetLine.element.substring(0,5)
                activity.findViewById<TextView>(R.id.edt_quote_stock_parallel).text=App.getInstance().translate(parallelStock.element+" "+targetLine.element.substring(6,equalSignPosition))
            }

            // Reopens QuoteActivity for the parallel code. CLEAR_TOP closes the activities above
            // an existing instance in the task.
            activity.findViewById<TextView>(R.id.edt_quote_stock_parallel).onClick {
                val intent = Intent(activity,QuoteActivity::class.java)
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.putExtra("stockCode",parallelStock.element)
                activity.startActivity(intent)
            }
        }else{
            activity.findViewById<View>(R.id.quote_stock_parallel).visibility=View.GONE
        }
    }
}
