/*
 * Shows an editable list of button configurations: the layout is inflated into this vertical
 * LinearLayout, a RecyclerView shows the items through ButtonConfigAdapter, and the add control
 * appends a new row. Callers load items with setButtonConfigs and read them back with
 * getButtonConfigs, and both calls go through the same adapter.
 */
package com.galbedex.camerafpv.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galbedex.camerafpv.R

class ButtonConfigView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private var rv_list: RecyclerView? = null
    private var adapter: ButtonConfigAdapter? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_button_config, this)
        orientation = VERTICAL
        val list = ArrayList<ButtonConfigItem>()
        // The adapter starts with an empty list and gets the two title views from the inflated
        // layout, so the inflate above must run first.
        adapter = ButtonConfigAdapter(findViewById(R.id.tv_title_chan), findViewById(R.id.tv_title_action), context, list)
        rv_list = findViewById(R.id.rv_button_config)
        rv_list?.layoutManager = LinearLayoutManager(context)
        rv_list?.adapter = adapter
        findViewById<View>(R.id.tv_button_config_add).setOnClickListener {
            // A new row is built with -1 for both arguments, and notifyDataSetChanged then redraws
            // the whole list.
            adapter?.add(ButtonConfigItem(-1, -1))
            adapter?.notifyDataSetChanged()
        }
        adapter?.isEditMode = true
    }

    fun setButtonConfigs(list:List<ButtonConfigItem>){
        // toMutableList gives the adapter its own copy, so later changes to the caller's list do
        // not reach it.
        adapter?.setButtonConfigs(list.toMutableList())
    }

    fun getButtonConfigs():ArrayList<ButtonConfigItem>{
        return adapter?.getButtonConfigs() ?: ArrayList()
    }
}
