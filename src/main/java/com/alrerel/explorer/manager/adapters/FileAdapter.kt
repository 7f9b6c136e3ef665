/*
 * Shows files in a RecyclerView as list or grid rows, with an icon chosen by file extension, and
 * keeps a multi-selection of them. getItemViewType picks one of four layout ids, which
 * onCreateViewHolder inflates directly, and onBindViewHolder fills the row and wires its toggle
 * and click listeners. mSelectedLst is the shared selection state: every full bind reads it to set
 * the toggle, toggle listeners write to it, and the payload bind and the select-all methods update
 * it and rows without a full rebind. updateData replaces the contents through a DiffUtil diff,
 * while changeLayout rebinds everything after the list/grid preference changes.
 */
package com.alrerel.explorer.manager.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.alrerel.explorer.manager.R
import com.alrerel.explorer.manager.adapters.diffutils.FileCallbacks
import com.alrerel.explorer.manager.listeners.FilePickerListener
import com.alrerel.explorer.manager.utils.Payloads
import com.alrerel.explorer.manager.utils.PreferenceUtils
import com.alrerel.explorer.manager.utils.Utils
import com.alrerel.explorer.manager.widgets.MyToggleButton
import java.io.File

/**
 * mLst is held by reference and changed in place by updateData, so the caller's list changes too;
 * isShowList picks list or grid layouts and is replaced by changeLayout.
 */
class FileAdapter(private val mContext: Context, private val mLst: ArrayList<File>, private var isShowList: Boolean, private val mListener: FilePickerListener) : RecyclerView.Adapter<FileAdapter.ViewHolder>() {

    /**
     * Selected files, kept across scrolling and rebinding; being a HashSet, adding a file that is
     * already selected changes nothing, so repeated adds from the toggle listener are harmless.
     */
    private var mSelectedLst = HashSet<File>()
    private var showToggleSelect = false

    /**
     * Only stores the flag; rows already shown pick it up on their next full bind or through the
     * changeToggleVisible payload.
     */
    fun setShowToggleSelect(b: Boolean) {
        showToggleSelect = b
    }

    private fun hasShowToggleSelect(): Boolean {
        return showToggleSelect
    }

    /**
     * Returns the live set, not a copy, so callers see later selection changes and anything they
     * change shows on the next bind.
     */
    fun getSelectedList(): HashSet<File> {
        return mSelectedLst
    }

    /**
     * Notifies each row with the changeToggle payload, which only resets its toggle; each bound
     * row whose toggle flips to checked fires its listener, which calls onSelectFileHandler.
     */
    fun selectAllFile() {
        if (mLst.size > 0) {
            for (i in mLst.indices) {
                mSelectedLst.add(mLst[i])
                notifyItemChanged(i, Payloads.changeToggle)
            }
        }
    }

    /**
     * Removes only files in the current list, so a selected file dropped by an earlier updateData
     * stays in the set.
     */
    fun deSelectAllFile() {
        if (mLst.size > 0) {
            for (i in mLst.indices) {
                mSelectedLst.remove(mLst[i])
                notifyItemChanged(i, Payloads.changeToggle)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileAdapter.ViewHolder {
        // viewType is a layout resource id from getItemViewType, so it is inflated as is.
        return ViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))
    }

    override fun getItemCount(): Int {
        return mLst.size
    }

    /**
     * The layout id itself is the view type: directory or file crossed with list or grid, four in
     * all.
     */
    override fun getItemViewType(position: Int): Int {
        val file = mLst[position]

        if (file.isDirectory) {
            return if (isShowList) R.layout.item_directory_list
            else R.layout.item_directory_grid
        }

        return if (isShowList) R.layout.item_file_list
        else R.layout.item_file_grid

    }

    override fun onBindViewHolder(holder: FileAdapter.ViewHolder, position: Int) {

        val mObj = mLst[position]

        // Alpha is set in both branches because holders are recycled and would keep the previous
        // row's value.
        if (mObj.isHidden) {
            holder.itemView.alpha = 0.6f
        } else {
            holder.itemView.alpha = 1f
        }

        if (!hasShowToggleSelect()) {
            holder.toggleSelect.visibility = View.GONE
        } else {
            holder.toggleSelect.visibility = View.VISIBLE
        }

        // The old listener is detached before isChecked is set, otherwise a recycled holder's
        // listener would add or remove the previously bound file and call the handler.
        holder.toggleSelect.setOnCheckedChangeListener(null)
        holder.toggleSelect.isChecked = mSelectedLst.contains(mObj)

        holder.tvName.text = mObj.name
        holder.tvSize.text = Utils.convertSize(mObj.length())
        holder.tvLastModified.text = Utils.convertLongToDate("dd/MM/yyyy", mObj.lastModified())

        // Branches are tested in order and the first match wins; checkType is false for
        // directories, so they always reach the else branch. Example: "Trip.MP4" lowercases to end
        // in "mp4" and gets the video icon as placeholder while Glide loads the file.
        when {
            checkType(mObj, "jpg")
                    || checkType(mObj, "jpeg")
                    || checkType(mObj, "gif")
                    || checkType(mObj, "png") -> bindImageView(holder.imThumbnail, Uri.fromFile(mObj), R.drawable.ic_image)

            checkType(mObj, "mp4") || checkType(mObj, "mpeg") || checkType(mObj, "3gp") || checkType(mObj, "avi") -> bindImageView(holder.imThumbnail, Uri.fromFile(mObj), R.drawable.ic_video)

            checkType(mObj, "mp3") || checkType(mObj, "flac") || checkType(mObj, "wav") || checkType(mObj, "m4a") || checkType(mObj, "wma") || checkType(mObj, "aac") -> bindImageView(holder.imThumbnail, Uri.fromFile(mObj), R.drawable.ic_song)

            checkType(mObj, "rar") || checkType(mObj, "zip") -> bindImageView(holder.imThumbnail, Uri.fromFile(mObj), R.drawable.ic_rar)

            checkType(mObj, "doc") || checkType(mObj, "docx") -> bindImageView(holder.imThumbnail, Uri.fromFile(mObj), R.drawable.ic_doc)

            checkType(mObj, "xls") || checkType(mObj, "xlsx") -> bindImageView(holder.imThumbnail, Uri.fromFile(mObj), R.drawable.ic_excel)

            checkType(mObj, "pdf") -> bindImageView(holder.imThumbnail, Uri.fromFile(mObj), R.drawable.ic_pdf)

            checkType(mObj, "apk") -> try {
                // A recycled row's pending image load is cancelled and ic_apk shown first, so an
                // archive whose info cannot be read keeps ic_apk rather than the old image.
                Glide.with(mContext).clear(holder.imThumbnail)
                holder.imThumbnail.setImageResource(R.drawable.ic_apk)
                val apkPath = mObj.absolutePath
                val pm = mContext.packageManager

                // Returns null when the archive cannot be parsed; the icon set above then stays.
                val packageInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES)
                if (packageInfo != null) {
                    // Pointing both source paths at the archive lets loadIcon take the icon from
                    // the archive's own resources.
                    packageInfo.applicationInfo.sourceDir = apkPath
                    packageInfo.applicationInfo.publicSourceDir = apkPath

                    val icon = packageInfo.applicationInfo.loadIcon(mContext.packageManager)
                    holder.imThumbnail.setImageDrawable(icon)
                }
            } catch (e: Exception) {
                // Any failure while reading the archive or its icon falls back to the generic
                // icon.
                holder.imThumbnail.setImageResource(R.drawable.ic_apk)
            }

            else -> if (mObj.isDirectory) {
                bindImageView(holder.imThumbnail, Uri.fromFile(mObj), R.drawable.ic_directory)
            } else {
                bindImageView(holder.imThumbnail, Uri.fromFile(mObj), R.drawable.ic_file)
            }
        }

        // Captures mObj, so this listener updates the selection for the file bound at this time;
        // both branches notify the listener after the set has changed.
        holder.toggleSelect.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {
                    mSelectedLst.add(mObj)
                    mListener.onSelectFileHandler()
                } else {
                    mSelectedLst.remove(mObj)
                    mListener.onSelectFileHandler()
                }

            }
        })

        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                if (!hasShowToggleSelect()) {
                    mListener.onFileClicked(mObj)
                } else {
                    // Flipping the toggle fires the checked-change listener above, which updates
                    // mSelectedLst and notifies the listener.
                    holder.toggleSelect.isChecked = !holder.toggleSelect.isChecked
                }

            }
        })

        holder.itemView.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                if (!hasShowToggleSelect()) {
                    mListener.onFileLongClicked(mObj, holder.tvLastModified)
                }
                // The long press is always consumed, in selection mode too, so no click follows
                // it.
                return true
            }
        })

    }

    /**
     * Partial rebind: payloads may arrive merged, so each kind is checked on its own; an empty
     * list means a full bind through the two-argument overload.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {

        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            // Only shows or hides the toggle; its checked state is left as it is.
            if (payloads.contains(Payloads.changeToggleVisible)) {
                if (!hasShowToggleSelect()) {
                    holder.toggleSelect.visibility = View.GONE
                } else {
                    holder.toggleSelect.visibility = View.VISIBLE
                }
            }

            if (payloads.contains(Payloads.selectFile)) {
                // These payloads change the selection itself, not just the view; isChecked is set
                // with the listener still attached, which notifies the handler when the toggle
                // flips, so the handler is called here only when it does not.
                mSelectedLst.add(mLst[position])
                if (holder.toggleSelect.isChecked) mListener.onSelectFileHandler()
                holder.toggleSelect.isChecked = true
            }
            if (payloads.contains(Payloads.deSelectFile)) {
                mSelectedLst.remove(mLst[position])
                if (!holder.toggleSelect.isChecked) mListener.onSelectFileHandler()
                holder.toggleSelect.isChecked = false
            }
            // Syncs the toggle to the set; the listener is still attached, so a flip re-adds or
            // re-removes the same file, leaving the set unchanged, and calls onSelectFileHandler.
            if (payloads.contains(Payloads.changeToggle)) {
                holder.toggleSelect.isChecked = mSelectedLst.contains(mLst[position])
            }
        }
    }

    /**
     * Case-insensitive suffix test on the full path with no dot required; false for directories
     * and for paths that are not existing regular files.
     */
    private fun checkType(mFile: File, mType: String): Boolean {
        return mFile.isFile && mFile.absolutePath.toLowerCase().endsWith(mType)
    }

    /**
     * Loads the file through Glide, showing defaultRes while loading and when loading fails, for
     * example for files Glide cannot decode; thumbnail(0.3f) first shows a copy at 30% of the
     * target size. The options are set as defaults on the request manager from
     * Glide.with(mContext).
     */
    @SuppressLint("CheckResult")
    private fun bindImageView(mIV: ImageView, uri: Uri, defaultRes: Int) {
        val options = RequestOptions()
        options.placeholder(defaultRes)
        options.error(defaultRes)
        Glide.with(mContext).setDefaultRequestOptions(options).load(uri).thumbnail(0.3f).into(mIV)
    }

    /**
     * Every row's view type depends on isShowList, so all rows are rebound rather than diffed.
     */
    fun changeLayout() {
        isShowList = PreferenceUtils.isShowList(mContext)
        notifyDataSetChanged()
    }

    fun updateData(mNewLst: ArrayList<File>) {

        // The diff must be computed while mLst still holds the old items, since FileCallbacks is
        // given both lists.
        val diffResult = DiffUtil.calculateDiff(FileCallbacks(mLst, mNewLst))

        mLst.clear()
        mLst.addAll(mNewLst)

        // Dispatched after the contents are replaced, so rows it rebinds read the new files.
        diffResult.dispatchUpdatesTo(this)
    }

    /**
     * Each of the four layouts from getItemViewType must contain all five ids, as each lookup is
     * assigned to a non-null type.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val toggleSelect: MyToggleButton = itemView.findViewById(R.id.toggle_select)
        val imThumbnail: ImageView = itemView.findViewById(R.id.im_thumbnail)
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
        val tvSize: TextView = itemView.findViewById(R.id.tv_size)
        val tvLastModified: TextView = itemView.findViewById(R.id.tv_last_modified)
    }
}
