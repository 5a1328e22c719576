/*
 * Shows a RecyclerView list of button-to-action mappings, with one row per mapping that shows a
 * channel label and an action label. When the rows are enabled, tapping a label opens a popup menu
 * anchored at leftAnchor or rightAnchor, and the choice is written straight into the bound
 * ButtonConfigItem before every row is rebound. A long press offers deletion. The isEditMode flag
 * is shared across all rows and is reapplied on each bind. getButtonConfigs and setButtonConfigs
 * move the whole list in and out.
 */
package com.galbedex.camerafpv.widget

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galbedex.camerafpv.R
import com.galbedex.camerafpv.dialog.DialogUtil
import com.galbedex.camerafpv.widget.recyclerview.XRecyclerAdapter
import com.galbedex.camerafpv.widget.recyclerview.XRecyclerHolder

class ButtonConfigAdapter(
    val leftAnchor: View,
    val rightAnchor: View,
    context: Context?,
    list: MutableList<ButtonConfigItem>?,
) :
    XRecyclerAdapter<ButtonConfigItem>(
        context,
        list,
        R.layout.item_button_config
    ) {
    /**
     * Setting the flag rebinds every row so that setValue reapplies isEnabled; without the
     * refresh, rows already on screen would keep their old enabled state.
     */
    var isEditMode = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Keeps only rows where both fields are set, with -1 marking unset. For example, (0,5), (-1,3)
     * and (2,-1) give just (0,5). The returned list holds the same item objects, so later edits in
     * the rows still reach them.
     */
    fun getButtonConfigs(): ArrayList<ButtonConfigItem> {
        val list = ArrayList<ButtonConfigItem>()
        for (item in getList()) {
            if (item.button == -1 || item.action == -1) {
                continue
            }
            list.add(item)
        }
        return list
    }

    /**
     * Empties the list from getList and refills it in the given order, then redraws every row.
     */
    fun setButtonConfigs(buttonConfigs: MutableList<ButtonConfigItem>) {
        getList().clear()
        getList().addAll(buttonConfigs)
        notifyDataSetChanged()
    }

    /**
     * The index is the position read when the long press happened; the row at that position is
     * removed and all rows are rebound.
     */
    private fun showDeletePopupMenu(v: View, index: Int) {
        DialogUtil.showListPop(v.context, v, R.menu.menu_delete) { item ->
            if (item.itemId == R.id.item_delete) {
                remove(index)
                notifyDataSetChanged()
            }
            true
        }.show()
    }

    /**
     * Item types other than 0 get MyHolder; type 0 is left to the base adapter.
     */
    override fun newRecyclerHolder(
        context: Context?,
        parent: ViewGroup,
        itemView: View?,
        itemType: Int,
    ): XRecyclerHolder<ButtonConfigItem?> {
        return if (itemType != 0) MyHolder(context, itemView) else super.newRecyclerHolder(
            context,
            parent,
            itemView,
            itemType
        )
    }

    /**
     * Keeps the bound item in item, so the menu callbacks change that object in place rather than
     * a copy.
     */
    inner class MyHolder(val context: Context?, itemView: View?) :
        XRecyclerHolder<ButtonConfigItem?>(context, itemView) {
        var item: ButtonConfigItem? = null
        var tv_name: TextView? = null
        var tv_value: TextView? = null

        init {
            tv_name = itemView?.findViewById(R.id.tv_name)
            tv_value = itemView?.findViewById(R.id.tv_value)
            tv_name?.setOnClickListener {
                // The menu is anchored at leftAnchor, not at the row. A title such as "3" gives
                // button 2. A title that is not a number gives 0 - 1 = -1, the unset marker, so
                // the row shows none and getButtonConfigs drops it.
                DialogUtil.showListPop(
                    context!!,
                    leftAnchor,
                    R.menu.menu_button_config
                ) { item ->
                    // Menu titles are 1-based channel numbers; the button index is 0-based
                    this.item?.button = (item.title?.toString()?.toIntOrNull() ?: 0) - 1
                    notifyDataSetChanged()
                    true
                }.show()
            }
            tv_value?.setOnClickListener {
                // Each menu id maps to one ButtonConfigItem action code. Any other id leaves the
                // action unchanged, but the rows are still rebound.
                DialogUtil.showListPop(
                    context!!,
                    rightAnchor,
                    R.menu.menu_button_config_action
                ) { item ->
                    when (item.itemId) {
                        R.id.item_gimbal_yaw -> {
                            this.item?.action = ButtonConfigItem.ACTION_GIMBAL_YAW
                        }

                        R.id.item_gimbal_yaw_reverse -> {
                            this.item?.action = ButtonConfigItem.ACTION_GIMBAL_YAW_REVERSE
                        }

                        R.id.item_gimbal_pitch -> {
                            this.item?.action = ButtonConfigItem.ACTION_GIMBAL_PITCH
                        }

                        R.id.item_gimbal_pitch_reverse -> {
                            this.item?.action = ButtonConfigItem.ACTION_GIMBAL_PITCH_REVERSE
                        }

                        R.id.item_gimbal_top -> {
                            this.item?.action = ButtonConfigItem.ACTION_GIMBAL_TOP
                        }

                        R.id.item_gimbal_mid -> {
                            this.item?.action = ButtonConfigItem.ACTION_GIMBAL_MID
                        }

                        R.id.item_gimbal_down -> {
                            this.item?.action = ButtonConfigItem.ACTION_GIMBAL_DOWN
                        }

                        R.id.item_camera_takephoto -> {
                            this.item?.action = ButtonConfigItem.ACTION_CAMERA_TAKE_PICTURE
                        }

                        R.id.item_camera_record -> {
                            this.item?.action = ButtonConfigItem.ACTION_CAMERA_RECORDVIDEO
                        }

                        R.id.item_led -> {
                            this.item?.action = ButtonConfigItem.ACTION_LED_ON_OR_OFF
                        }

                        R.id.item_backto_middle_down -> {
                            this.item?.action = ButtonConfigItem.ACTION_GIMBAL_DOWN_MID
                        }

                        R.id.item_up_backto_middle_down -> {
                            this.item?.action = ButtonConfigItem.ACTION_GIMBAL_DOWN_MIDTOP
                        }

                        else -> {}
                    }
                    notifyDataSetChanged()
                    true
                }.show()
            }
            // layoutPosition is read when the press happens, so it is the row's current position
            // rather than the one it had at bind time.
            tv_name?.setOnLongClickListener {
                showDeletePopupMenu(
                    it,
                    layoutPosition
                )
                true
            }
            tv_value?.setOnLongClickListener {
                showDeletePopupMenu(
                    it,
                    layoutPosition
                )
                true
            }
        }

        /**
         * A null item leaves the views as they were, along with their enabled state.
         */
        override fun setValue(item: ButtonConfigItem?) {
            if (item == null) return
            this.item = item
            if (item.button == -1) {
                tv_name?.text = context?.resources?.getText(R.string.rc_button_config_none)
            } else {
                // Channels are shown 1-based, so button 2 is shown as the channel label followed
                // by 3.
                tv_name?.text =
                    "" + context?.resources?.getText(R.string.rc_button_config_chan) + (item.button + 1)
            }
            if (item.action == -1) {
                tv_value?.text = context?.resources?.getText(R.string.rc_button_config_none)
            } else {
                // Any code with no branch here falls back to the same none text as -1.
                tv_value?.text = when (item.action) {
                    ButtonConfigItem.ACTION_GIMBAL_YAW -> context?.resources?.getText(R.string.rc_button_config_gimbal_yaw)
                    ButtonConfigItem.ACTION_GIMBAL_PITCH -> context?.resources?.getText(R.string.rc_button_config_gimbal_pitch)
                    ButtonConfigItem.ACTION_GIMBAL_TOP -> context?.resources?.getText(R.string.rc_button_config_gimbal_top)
                    ButtonConfigItem.ACTION_GIMBAL_MID -> context?.resources?.getText(R.string.rc_button_config_gimbal_mid)
                    ButtonConfigItem.ACTION_GIMBAL_DOWN -> context?.resources?.getText(R.string.rc_button_config_gimbal_down)
                    ButtonConfigItem.ACTION_GIMBAL_DOWN_MID -> context?.resources?.getText(R.string.rc_button_config_backto_middle_down)
                    ButtonConfigItem.ACTION_GIMBAL_DOWN_MIDTOP -> context?.resources?.getText(
                        R.string.rc_button_config_up_backto_middle_down
                    )

                    ButtonConfigItem.ACTION_CAMERA_TAKE_PICTURE -> context?.resources?.getText(R.string.rc_button_config_camera_take_picture)
                    ButtonConfigItem.ACTION_CAMERA_RECORDVIDEO -> context?.resources?.getText(R.string.rc_button_config_camera_record)
                    ButtonConfigItem.ACTION_LED_ON_OR_OFF -> context?.resources?.getText(R.string.rc_button_config_led)
                    ButtonConfigItem.ACTION_GIMBAL_YAW_REVERSE -> context?.resources?.getText(R.string.rc_button_config_gimbal_yaw_reverse)
                    ButtonConfigItem.ACTION_GIMBAL_PITCH_REVERSE -> context?.resources?.getText(R.string.rc_button_config_gimbal_pitch_reverse)
                    else -> context?.resources?.getText(R.string.rc_button_config_none)
                }
            }
            // A disabled view does not run its click or long-click listeners, so the menus and
            // deletion only work while isEditMode is true.
            tv_name?.isEnabled = isEditMode
            tv_value?.isEnabled = isEditMode
        }
    }
}
