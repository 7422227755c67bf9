/*
 * Forwards a click to onLazyClick only when the view is non-null and clickEnable(v) returns true.
 */
package com.zenrofen.carrental.util

import android.view.View

interface OnLazyClickListener : View.OnClickListener
{

    override fun onClick(v: View?)
    {
        if (v != null && clickEnable(v))
        {
            onLazyClick(v)
        }
    }

    /** View 的点击回调 **/
    fun onLazyClick(v: View)

}
