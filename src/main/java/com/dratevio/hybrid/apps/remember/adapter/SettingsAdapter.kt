/*
 * Lists Setting entries in a RecyclerView, each row built from item_setting and showing the
 * setting's title and icon. A tap on a row passes its current position to the caller's
 * SettingClickListener, which decides what the setting does. updateList replaces the held list
 * reference and redraws all rows.
 */
package com.dratevio.hybrid.apps.remember.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.dratevio.hybrid.apps.remember.R
import com.dratevio.hybrid.apps.remember.model.Setting

class SettingsAdapter(
    private var setting: ArrayList<Setting>,
    private val context: Context,
    val clickListener: SettingClickListener
) :
    RecyclerView.Adapter<SettingsAdapter.ViewHolder>() {

    interface SettingClickListener {
        fun settingClick(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = LayoutInflater.from(context).inflate(R.layout.item_setting, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return setting.size
    }

    /**
     * The row is read through holder.adapterPosition rather than the position argument; icon is a
     * drawable resource id, and icon!! throws if a setting has none.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvSettingTitle.text = setting[holder.adapterPosition].title
        holder.ivIcon.setImageDrawable(ContextCompat.getDrawable(context,setting[holder.adapterPosition].icon!!))

    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val clSetting: ConstraintLayout
        val ivIcon: ImageView
        val tvSettingTitle: TextView

        init {
            clSetting = view.findViewById(R.id.clSetting)
            ivIcon = view.findViewById(R.id.ivIcon)
            tvSettingTitle = view.findViewById(R.id.tvSettingTitle)

            // Only taps are handled; the row has no long-press action.
            clSetting.setOnClickListener {
                clickListener.settingClick(adapterPosition)
            }

        }
    }

    /**
     * The new list is stored as given, so later changes the caller makes to it show on the next
     * rebind.
     */
    fun updateList(setting: ArrayList<Setting>) {
        this.setting = setting
        notifyDataSetChanged()
    }

}
