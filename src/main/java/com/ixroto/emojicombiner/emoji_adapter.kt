/*
 * Feeds the emoji GridView: the count and the items come straight from arrayList, and each cell is
 * an inflated emoji_item view given its entry's drawable.
 */
package com.ixroto.emojicombiner

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView

/**
 * Shows each emoji_item's drawable in the grid, one emoji_item layout a cell.
 */
class emoji_adapter(var context: Context, var arrayList: ArrayList<emoji_item>) : BaseAdapter() {

    override fun getCount(): Int = arrayList.size

    override fun getItem(position: Int): Any = arrayList[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Reuses a recycled cell when the grid passes one, so scrolling rebinds rather than
        // inflates; the cast needs emoji_item's root to be an ImageView.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.emoji_item, parent, false)
        (view as ImageView).setImageResource(arrayList[position].imagen)
        return view
    }
}
