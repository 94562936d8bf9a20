/*
 * Extension that connects a view's top, start, end and bottom to the same sides of parentView, so
 * the view fills the parent once the set is applied.
 */
@file:JvmName("TopMenuKt")

package com.zentetec.on.customComponent

import android.view.View
import androidx.constraintlayout.widget.ConstraintSet

fun ConstraintSet.match(view: View, parentView: View) {
    connect(view.id, ConstraintSet.TOP, parentView.id, ConstraintSet.TOP)
    connect(view.id, ConstraintSet.START, parentView.id, ConstraintSet.START)
    connect(view.id, ConstraintSet.END, parentView.id, ConstraintSet.END)
    connect(view.id, ConstraintSet.BOTTOM, parentView.id, ConstraintSet.BOTTOM)
}
