/*
 * Single-value holder exposing OVERVIEW, fixed at 1, for adapter code.
 */
package com.zentetec.on.ui.adapter

object AdapterConstrants
{
    val OVERVIEW = 1
}
