/*
 * Shows found files and folders as list or grid rows with a thumbnail, name, size and date, and
 * keeps a set of selected files. getItemViewType returns a layout resource id, which
 * onCreateViewHolder inflates directly, so the layout follows isShowList and whether the item is a
 * directory. A full bind sets every field and the row's listeners, and the payload bind refreshes
 * only the selection toggle. The caller drives the shared state through changeToggleSelect,
 * selectAllFile, deSelectAllFile and updateData, and the click handlers read it.
 */
package com.alrerel.explorer.manager.adapters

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

class SearchAdapter(private val mContext: Context, private val mLst: ArrayList<File>,
                    private var isShowList: Boolean, private val mListener: FilePickerListener)
    : RecyclerView.Adapter<SearchAdapter.ViewHolder>() {

    /**
     * Membership uses File equality, which compares paths, so a selection survives rebinds and
     * list updates while an equal File is present. getSelectedList returns this same set, not a
     * copy.
     */
    private var mSelectedLst: HashSet<File> = HashSet()
    /**
     * When true, rows show their toggle, a tap flips the toggle instead of opening the file, and
     * long clicks are ignored.
     */
    private var showToggleSelect = false

    public class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val toggleSelect: MyToggleButton = itemView.findViewById(R.id.toggle_select)
        val imThumbnail: ImageView = itemView.findViewById(R.id.im_thumbnail)
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
        val tvSize: TextView = itemView.findViewById(R.id.tv_size)
        val tvLastModified: TextView = itemView.findViewById(R.id.tv_last_modified)
    }

    fun getSelectedList(): HashSet<File> {
        return mSelectedLst
    }

    /**
     * Only flips the flag. Rows already on screen keep their toggle visibility until they are
     * rebound, for example by notifyItemChanged with Payloads.changeToggleVisible.
     */
    fun changeToggleSelect() {
        showToggleSelect = !showToggleSelect
    }

    private fun hasShowToggleSelect(): Boolean {
        return showToggleSelect
    }

    fun checkSelectedFile(pFile: File): Boolean {
        return mSelectedLst.contains(pFile)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // viewType is the layout id returned by getItemViewType, so each of the four layouts gets
        // its own pool of holders.
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        val holder = ViewHolder(view)
        // Long click is ignored while selection toggles are shown, and on a row that is being
        // removed (NO_POSITION), and always returns true so a normal click does not also fire.
        holder.itemView.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                if(!hasShowToggleSelect() && holder.adapterPosition != RecyclerView.NO_POSITION) {
                    mListener.onFileLongClicked(mLst[holder.adapterPosition], holder.tvLastModified)
                }
                return true
            }
        })
        return holder
    }

    override fun getItemCount(): Int {
        return mLst.size
    }

    override fun getItemViewType(position: Int): Int {
        val file = mLst[position]
        // Example: a directory in grid mode gives R.layout.item_directory_grid, and a file in list
        // mode gives R.layout.item_file_list.
        if (file.isDirectory) {
            if (isShowList)
                return R.layout.item_directory_list
            else
                return R.layout.item_directory_grid
        } else {
            if (isShowList)
                return R.layout.item_file_list
            else
                return R.layout.item_file_grid
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val file = mLst[position]
        // Hidden files are drawn at 60% opacity. Both branches set alpha, so a recycled row does
        // not keep the previous item's value.
        if (file.isHidden) {
            holder.itemView.alpha = 0.6f
        } else {
            holder.itemView.alpha = 1.0f
        }

        if (!hasShowToggleSelect()) {
            holder.toggleSelect.visibility = View.GONE
        } else {
            holder.toggleSelect.visibility = View.VISIBLE
        }

        // The old listener is removed before isChecked is set. Otherwise, setting the state on a
        // recycled row would fire the previous file's listener and add or remove the wrong file.
        holder.toggleSelect.setOnCheckedChangeListener(null)
        holder.toggleSelect.isChecked = (mSelectedLst.contains(file))
        holder.tvName.text = file.name
        holder.tvSize.text = Utils.convertSize(file.length())
        holder.tvLastModified.text = Utils.convertLongToDate("dd/MM/yyyy", file.lastModified())

        // The first matching group wins. checkType matches a lowercase suffix of the full path,
        // and only for regular files, so photo.JPG counts as jpg, while a folder named x.jpg falls
        // through to the directory icon.
        if (checkType(file, "jpg") ||
                checkType(file, "jpeg") ||
                checkType(file, "gif") ||
                checkType(file, "png")) {
            bindImageView(holder.imThumbnail, Uri.fromFile(file), R.drawable.ic_image)
        } else if (checkType(file, "mp4") ||
                checkType(file, "mpeg") ||
                checkType(file, "3gp") ||
                checkType(file, "avi")) {
            bindImageView(holder.imThumbnail, Uri.fromFile(file), R.drawable.ic_video)
        } else if (checkType(file, "mp3") ||
                checkType(file, "flac") ||
                checkType(file, "wav") ||
                checkType(file, "m4a") ||
                checkType(file, "wma") ||
                checkType(file, "aac")) {
            bindImageView(holder.imThumbnail, Uri.fromFile(file), R.drawable.ic_song)
        } else if (checkType(file, "rar") ||
                checkType(file, "zip")) {
            bindImageView(holder.imThumbnail, Uri.fromFile(file), R.drawable.ic_rar)
        } else if (checkType(file, "doc") ||
                checkType(file, "docx")) {
            bindImageView(holder.imThumbnail, Uri.fromFile(file), R.drawable.ic_doc)
        } else if (checkType(file, "xls") ||
                checkType(file, "xlsx")) {
            bindImageView(holder.imThumbnail, Uri.fromFile(file), R.drawable.ic_excel)
        } else if (checkType(file, "pdf")) {
            bindImageView(holder.imThumbnail, Uri.fromFile(file), R.drawable.ic_pdf)
        } else if (checkType(file, "apk")) {
            // A recycled row's pending image load is cancelled and ic_apk shown first, so an
            // archive whose info cannot be read keeps ic_apk rather than the old image.
            Glide.with(mContext).clear(holder.imThumbnail)
            holder.imThumbnail.setImageResource(R.drawable.ic_apk)
            try {
                val apkPath = file.absolutePath
                val info = mContext.packageManager
                        .getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES)
                if (info != null) {
                    val appInfo = info.applicationInfo
                    // The archive's own path is set as both source directories so that loadIcon
                    // reads the icon from the file. A null info leaves ic_apk in place.
                    appInfo.sourceDir = apkPath
                    appInfo.publicSourceDir = apkPath
                    val drawable = appInfo.loadIcon(mContext.packageManager)
                    holder.imThumbnail.setImageDrawable(drawable)
                }
            } catch (e: Exception) {
                holder.imThumbnail.setImageResource(R.drawable.ic_apk)
            }
        } else {
            if (file.isDirectory) {
                bindImageView(holder.imThumbnail, Uri.fromFile(file), R.drawable.ic_directory)
            } else {
                bindImageView(holder.imThumbnail, Uri.fromFile(file), R.drawable.ic_file)
            }
        }

        // The listener captures the file bound here, so toggle changes apply to the item this row
        // showed at bind time. Both branches tell the listener that the selection changed.
        holder.toggleSelect.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(btn: CompoundButton, isChecked: Boolean) {
                if (isChecked) {
                    mSelectedLst.add(file)
                    mListener.onSelectFileHandler()
                } else {
                    mSelectedLst.remove(file)
                    mListener.onSelectFileHandler()
                }
            }
        })

        // While toggles are shown, a tap flips the toggle, and the checked listener above then
        // updates the set.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if(!hasShowToggleSelect()){
                    mListener.onFileClicked(file)
                } else {
                    holder.toggleSelect.isChecked = !holder.toggleSelect.isChecked
                }
            }
        })
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        // With no payloads the call goes to super, which runs the full bind above.
        if (payloads.isNullOrEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            // Each payload is tested separately, because RecyclerView may merge several payloads
            // sent for one row into this one list.
            if(payloads.contains(Payloads.changeToggleVisible)) {
                if(!hasShowToggleSelect()) {
                    holder.toggleSelect.visibility = View.GONE
                } else {
                    holder.toggleSelect.visibility = View.VISIBLE
                }
            }
            // "selectFile" and "deSelectFile" change mSelectedLst here, during binding, rather
            // than in the caller. When the toggle flips, its checked listener notifies the
            // handler, so the handler is called here only when it does not.
            if (payloads.contains(Payloads.selectFile)) {
                mSelectedLst.add(mLst[position])
                if (holder.toggleSelect.isChecked) mListener.onSelectFileHandler()
                holder.toggleSelect.isChecked = true
            }
            if (payloads.contains(Payloads.deSelectFile)) {
                mSelectedLst.remove(mLst[position])
                if (!holder.toggleSelect.isChecked) mListener.onSelectFileHandler()
                holder.toggleSelect.isChecked = false
            }
            if(payloads.contains(Payloads.changeToggle)) {
                // If this changes the checked state, the listener adds or removes the bound file
                // again, which leaves the set unchanged, and calls onSelectFileHandler once for
                // that row.
                holder.toggleSelect.isChecked = (mSelectedLst.contains(mLst[position]))
            }
        }
    }

    /**
     * Adds every file to the set first and then sends changeToggle for each row, so only the
     * toggles are rebound. Rows without a bound holder read the set at their next full bind. An
     * empty list does nothing.
     */
    fun selectAllFile() {
        if (mLst.size > 0) {
            for (index in 0 until mLst.size) {
                mSelectedLst.add(mLst[index])
                notifyItemChanged(index, Payloads.changeToggle)
            }
        }
    }

    fun deSelectAllFile() {
        if (mLst.size > 0) {
            for (index in 0 until mLst.size) {
                mSelectedLst.remove(mLst[index])
                notifyItemChanged(index, Payloads.changeToggle)
            }
        }
    }

    /**
     * Example: with mType "mp3", the path /music/Song.MP3 matches after lowercasing. The suffix
     * has no dot, so any path ending in those letters matches.
     */
    private fun checkType(mFile: File, mType: String): Boolean {
        if (mFile.isFile) {
            if (mFile.absolutePath.toLowerCase().endsWith(mType)) {
                return true
            }
        }
        return false
    }

    /**
     * The type icon serves as both placeholder and error image, so files Glide cannot decode keep
     * that icon. thumbnail(0.3f) first shows a load at 30% of the target size.
     */
    private fun bindImageView(mIV: ImageView, uri: Uri, defaultRes: Int) {
        val requestOptions = RequestOptions()
        requestOptions.placeholder(defaultRes)
        requestOptions.error(defaultRes)
        Glide.with(mContext).setDefaultRequestOptions(requestOptions).load(uri).thumbnail(0.3f).into(mIV)
    }

    /**
     * Only sets the flag and sends no notification, so existing rows keep their layout until they
     * are rebound.
     */
    fun setIsGrid(isGrid: Boolean) {
        isShowList = !isGrid
    }

    /**
     * notifyDataSetChanged makes every row ask getItemViewType again, so all rows switch to the
     * layout stored in the preference.
     */
    fun changeLayout() {
        isShowList = PreferenceUtils.isShowList(mContext)
        notifyDataSetChanged()
    }

    /**
     * The diff is taken against the current list before that list is replaced in place, and the
     * updates are dispatched once mLst holds the new files.
     */
    fun updateData(mNewLst: ArrayList<File>) {
        val diffCallbacks = FileCallbacks(mLst, mNewLst)
        val result = DiffUtil.calculateDiff(diffCallbacks)
        mLst.clear()
        mLst.addAll(mNewLst)
        result.dispatchUpdatesTo(this)
    }
}
