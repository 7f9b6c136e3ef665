/*
 * Shows a list of folders as rows of names and passes a tapped folder to the QuickFolderListener.
 * The adapter reads and rewrites the ArrayList given to its constructor in place, so the caller
 * and the adapter share that list object. updateData swaps its contents and lets DiffUtil notify
 * only the rows that changed.
 */
package com.alrerel.explorer.manager.adapters

import android.content.Context
import android.os.Environment
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.alrerel.explorer.manager.R
import com.alrerel.explorer.manager.adapters.diffutils.QuickFolderCallbacks
import com.alrerel.explorer.manager.listeners.QuickFolderListener
import com.alrerel.explorer.manager.objects.DiskStat

import java.io.File

class QuickFolderAdapter(private val mContext: Context, private val mQuickFolderLst: ArrayList<File>,
                         private val mListener: QuickFolderListener)
    : RecyclerView.Adapter<QuickFolderAdapter.ViewHolder>() {

    public class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvFolderName: TextView = itemView.findViewById(R.id.tv_folder_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_quick_folder, parent, false)
        val holder = ViewHolder(view)
        // The listener is attached once per created holder rather than on every bind, so recycled
        // rows keep using it.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Reads adapterPosition at click time, not bind time, so the item still matches
                // after DiffUtil moves rows; a row being removed during a pending layout is
                // NO_POSITION (-1), and a tap on it is ignored.
                if (holder.adapterPosition != RecyclerView.NO_POSITION) {
                    mListener.onFolderClicked(mQuickFolderLst[holder.adapterPosition])
                }
            }
        })
        return holder
    }

    override fun getItemCount(): Int {
        return mQuickFolderLst.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val file = mQuickFolderLst[position]
        // Two paths get fixed labels: the external storage root shows R.string.storage, and the
        // path from DiskStat.getSdCardName shows R.string.sd_card. Any other folder shows its last
        // path segment, so a folder ending in /Music shows Music.
        if (file.absolutePath == Environment.getExternalStorageDirectory().absolutePath) {
            holder.tvFolderName.setText(mContext.getString(R.string.storage))
        } else if (mQuickFolderLst[position].absolutePath == DiskStat.getSdCardName(mContext)) {
            holder.tvFolderName.setText(mContext.getString(R.string.sd_card))
        } else {
            holder.tvFolderName.setText(mQuickFolderLst[position].name)
        }
    }

    fun updateData(mNewLst: ArrayList<File>) {
        val diffCallbacks = QuickFolderCallbacks(mQuickFolderLst, mNewLst)
        // The diff is calculated before the list is cleared, because the callbacks are handed this
        // same list object as the old side of the comparison.
        val result = DiffUtil.calculateDiff(diffCallbacks)
        mQuickFolderLst.clear()
        mQuickFolderLst.addAll(mNewLst)
        // Updates are dispatched only after the list holds the new items, so getItemCount agrees
        // with the insert, remove and move notifications.
        result.dispatchUpdatesTo(this)
    }
}
