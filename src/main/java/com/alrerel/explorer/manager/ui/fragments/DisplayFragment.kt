/*
 * Shows one folder's files in a RecyclerView, as a list or a four-column grid, and lets the user
 * act on them through a long-press popup menu. A listing is built by reloadDataOnUI, which posts
 * mRunnable to the main thread; that runs FileLoader on a pool thread and hands the result to
 * FileAdapter. Broadcasts received on the application context change hidden-file visibility,
 * layout and sort order. Taps and selection changes are sent back out as broadcasts. Rename and
 * delete reload the listing themselves, while move and copy are handed to TargetActivity through
 * the host activity.
 */
package com.alrerel.explorer.manager.ui.fragments

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.PopupWindow

import com.dravaren.sms.popupmessage.widgets.TVCustom
import com.alrerel.explorer.manager.R
import com.alrerel.explorer.manager.adapters.FileAdapter
import com.alrerel.explorer.manager.dataloader.FileLoader
import com.alrerel.explorer.manager.listeners.AccessSdCardListener
import com.alrerel.explorer.manager.listeners.FileLongClickListener
import com.alrerel.explorer.manager.listeners.FilePickerListener
import com.alrerel.explorer.manager.listeners.RenameListener
import com.alrerel.explorer.manager.listeners.RequestDeleteListener
import com.alrerel.explorer.manager.ui.activities.TargetActivity
import com.alrerel.explorer.manager.ui.dialogs.AccessSdCardDialog
import com.alrerel.explorer.manager.ui.dialogs.DetailsDialog
import com.alrerel.explorer.manager.ui.dialogs.LoadingDialog
import com.alrerel.explorer.manager.ui.dialogs.RenameDialog
import com.alrerel.explorer.manager.ui.dialogs.RequestDeleteDialog
import com.alrerel.explorer.manager.utils.Ads
import com.alrerel.explorer.manager.utils.Constants
import com.alrerel.explorer.manager.utils.FileUtils
import com.alrerel.explorer.manager.utils.Payloads
import com.alrerel.explorer.manager.utils.PreferenceUtils
import com.alrerel.explorer.manager.utils.Utils

import java.io.File

/**
 * The lint suppression covers the anonymous AsyncTask objects below, which hold this fragment and
 * its views while they run.
 */
@SuppressLint("StaticFieldLeak")
class DisplayFragment : Fragment() {

    /**
     * Created anew in each onViewCreated and unregistered in onDestroyView, so every view lifetime
     * registers exactly one receiver.
     */
    private lateinit var mReceiver: BroadcastReceiver

    /**
     * Passed to FileAdapter when it is built; its size is what the selection broadcast and the
     * toggle loops compare against.
     */
    private var mFileList = ArrayList<File>()
    /**
     * An empty path makes mRunnable skip FileLoader and show an empty listing.
     */
    private var mParentPath: String = ""
    /**
     * Set from the arguments in onCreate and replaced by ACTION_CHANGE_SORT_TYPE broadcasts; it is
     * read on the pool thread each time the listing reloads.
     */
    internal var sortBy: Int = Constants.SORT_BY_NAME
    private lateinit var inflater: LayoutInflater
    private lateinit var mContext: Context
    private lateinit var rvStorage: RecyclerView
    private lateinit var tvEmpty: TVCustom
    private lateinit var mFileAdapter: FileAdapter

    /**
     * Bound to the main looper, so reloadDataOnUI can be called from any thread and the AsyncTask
     * is still started on the main thread.
     */
    private var mUIHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Builds a new instance rather than configuring this one; the arguments Bundle carries the
     * path and sort order that onCreate reads back.
     */
    fun getInstance(mParentPath: String, mSortBy: Int): DisplayFragment {
        val fragment = DisplayFragment()
        val args = Bundle()
        args.putString("currentPath", mParentPath)
        args.putInt("sortBy", mSortBy)
        fragment.arguments = args
        return fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The application context outlives the activity. That lets the receiver, the toasts and
        // the delete task's strings go on working after the fragment is detached.
        mContext = activity!!.applicationContext
        inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The `!!` throws if the fragment was created without arguments. A missing key falls back
        // to the empty path, which yields an empty listing.
        mParentPath = arguments!!.getString("currentPath", "")
        sortBy = arguments!!.getInt("sortBy", Constants.SORT_BY_NAME)
    }

    /**
     * initUI must run before declareUI, which sets the layout manager and adapter on rvStorage.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_display, container, false)
        initUI(v)
        declareUI()
        return v
    }

    /**
     * Registering here depends on rvStorage and mFileAdapter already existing, since the receiver
     * uses both as soon as a broadcast arrives.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val filter = IntentFilter(Constants.ACTION_SHOW_HIDE_FILE)
        filter.addAction(Constants.ACTION_CHANGE_LAYOUT)
        filter.addAction(Constants.ACTION_CHANGE_SORT_TYPE)
        // Each action leaves the list data as it is and refreshes only what changed: the reload
        // re-reads the folder, and the layout change swaps the layout manager and tells the
        // adapter.
        mReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                when (intent!!.action) {
                    Constants.ACTION_SHOW_HIDE_FILE -> {
                        reloadDataOnUI()
                    }
                    Constants.ACTION_CHANGE_LAYOUT -> {
                        // Mirrors the choice in declareUI: list mode gets a vertical
                        // LinearLayoutManager, otherwise a vertical grid of four columns.
                        if (PreferenceUtils.isShowList(mContext)) {
                            rvStorage.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
                        } else {
                            rvStorage.layoutManager = GridLayoutManager(mContext, 4, LinearLayoutManager.VERTICAL, false)
                        }
                        mFileAdapter.changeLayout()
                    }
                    Constants.ACTION_CHANGE_SORT_TYPE -> {
                        // A broadcast without the extra resets the order to sort by name.
                        sortBy = intent.getIntExtra("sortBy", Constants.SORT_BY_NAME)
                        try {
                            reloadDataOnUI()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                }
            }
        }
        // Paired with unregisterReceiver in onDestroyView, and on the same application context,
        // because a receiver registered on one context can only be unregistered there.
        mContext.registerReceiver(mReceiver, filter)
    }

    private fun initUI(v: View) {
        tvEmpty = v.findViewById(R.id.tv_empty)
        rvStorage = v.findViewById(R.id.rv_storage)
    }

    /**
     * Reads the list/grid preference twice: once to choose the layout manager and once to tell the
     * adapter which row layout to use.
     */
    private fun declareUI() {
        val mLayoutManager: RecyclerView.LayoutManager
        if (PreferenceUtils.isShowList(mContext)) {
            mLayoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        } else {
            mLayoutManager = GridLayoutManager(mContext, 4, LinearLayoutManager.VERTICAL, false)
        }
        rvStorage.layoutManager = mLayoutManager
        // Clears the item animator so the payload-based notifyItemChanged calls in the toggle
        // methods redraw rows without change animations.
        rvStorage.itemAnimator = null

        val isShowList = PreferenceUtils.isShowList(mContext)
        mFileAdapter = FileAdapter(mContext, mFileList, isShowList, object : FilePickerListener {

            // Whoever listens for ACTION_CHANGE_FILE_SELECTED receives the selected count and an
            // all-selected flag.
            override fun onSelectFileHandler() {
                //Broadcast the selection change
                val intent = Intent(Constants.ACTION_CHANGE_FILE_SELECTED)
                intent.putExtra("selectedCount", mFileAdapter.getSelectedList().size)
                // The flag compares sizes only. An empty folder with nothing selected gives 0 ==
                // 0, so it reports true.
                intent.putExtra("isSelectedAll", mFileList.size == mFileAdapter.getSelectedList().size)
                mContext.sendBroadcast(intent)
            }

            // Folders are not opened here. The fragment broadcasts ACTION_GO_TO_PATH with the
            // folder's absolute path and leaves navigation to the receiver; files go to
            // FileUtils.open.
            override fun onFileClicked(mFileClicked: File) {
                if (mFileClicked.isDirectory) {
                    val intent = Intent(Constants.ACTION_GO_TO_PATH)
                    intent.putExtra("currentPath", mFileClicked.absolutePath)
                    mContext.sendBroadcast(intent)
                } else {
                    FileUtils.open(mContext, mFileClicked)
                }
            }

            override fun onFileLongClicked(mFileLongClicked: File, v: View) {
                showLongClickPopupMenu(mFileLongClicked, v, object : FileLongClickListener {

                    // Renaming is allowed when the file lies under primary external storage or
                    // SD-card access has been granted; otherwise the access dialog is shown
                    // instead.
                    override fun onRenameClicked(mFile: File) {
                        val dialog = RenameDialog(activity!!, mFile, object : RenameListener{
                            override fun onRenameClicked(mName: String) {
                                if (mFile.absolutePath.startsWith(Environment.getExternalStorageDirectory().absolutePath)
                                    || PreferenceUtils.isAccessSdCard(mContext)) {
                                    val mParentDirectory = mFile.parentFile.absolutePath
                                    // Files keep their extension. For "photo.jpg" the text from
                                    // the last dot is ".jpg", so typing "holiday" targets
                                    // "holiday.jpg". For "README", lastIndexOf returns -1,
                                    // substring(-1) throws, and the catch gives "". Folders never
                                    // get an extension.
                                    val mFileExt = if (!mFile.isDirectory) {
                                        try {
                                            mFile.name.substring(mFile.name.lastIndexOf("."))
                                        } catch (e: Exception) {
                                            ""
                                        }

                                    } else {
                                        ""
                                    }
                                    val mTargetFile = File(mParentDirectory + File.separator + mName + mFileExt)
                                    // When the target already exists, nothing is renamed and a
                                    // toast tells folders and files apart.
                                    if (mTargetFile.exists()) {//File has been exists
                                        if (mFile.isDirectory) {
                                            Utils.showToast(mContext, getString(R.string.folder_has_been_exists))
                                        } else {
                                            Utils.showToast(mContext, getString(R.string.file_has_been_exists))
                                        }
                                    } else {
                                        // Read before the rename moves the folder away.
                                        val isFolder = mFile.isDirectory
                                        // FileUtils.rename gets the typed name, without the
                                        // extension used for the existence check.
                                        if (FileUtils.rename(mContext, mFile.absolutePath, mName)) {
                                            when (isFolder) {
                                                true -> {
                                                    Utils.showToast(mContext, getString(R.string.rename_folder_success))
                                                    // Only a successful folder rename loads an
                                                    // interstitial; file renames do not.
                                                    Ads.loadInterstitialAd(mContext)
                                                }
                                                false -> {
                                                    Utils.showToast(mContext, getString(R.string.rename_file_success))
                                                }
                                            }
                                            // Reloads from disk so the renamed entry appears under
                                            // its new name and in its sorted position.
                                            reloadDataOnUI()
                                        } else {
                                            // On failure the file was not moved, so isDirectory
                                            // can still be read from the original path.
                                            if (mFile.isDirectory) {
                                                Utils.showToast(mContext, getString(R.string.rename_directory_failure))
                                            } else {
                                                Utils.showToast(mContext, getString(R.string.rename_file_failure))
                                            }
                                        }
                                    }
                                } else {
                                    requestSdCardAccess()
                                }
                            }
                        })
                        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        dialog.show()
                        // Widens the dialog to the full width after show(), keeping the height to
                        // its content.
                        dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
                    }

                    // Unlike rename and delete, move and copy test the folder being shown, not the
                    // chosen file, against primary external storage.
                    override fun onMoveClicked(mFile: File) {
                        if (mParentPath.startsWith(Environment.getExternalStorageDirectory().absolutePath)
                            || PreferenceUtils.isAccessSdCard(mContext)) {
                            val intent = Intent(mContext, TargetActivity::class.java)
                            intent.putExtra("action", Constants.FUNCTION_MOVE)
                            // Wraps the single path in a list, the form TargetActivity receives
                            // for "pathCollector".
                            intent.putExtra("pathCollector", arrayListOf(mFile.absolutePath))
                            // Started from the activity, so the result goes to the activity's
                            // onActivityResult under RESULT_MOVE_COPY, not to this fragment.
                            activity!!.startActivityForResult(intent, Constants.RESULT_MOVE_COPY)
                        } else {
                            requestSdCardAccess()
                        }
                    }

                    override fun onCopyClicked(mFile: File) {
                        if (mParentPath.startsWith(Environment.getExternalStorageDirectory().absolutePath)
                            || PreferenceUtils.isAccessSdCard(mContext)) {
                            val intent = Intent(mContext, TargetActivity::class.java)
                            intent.putExtra("action", Constants.FUNCTION_COPY)
                            intent.putExtra("pathCollector", arrayListOf(mFile.absolutePath))
                            activity!!.startActivityForResult(intent, Constants.RESULT_MOVE_COPY)
                        } else {
                            requestSdCardAccess()
                        }
                    }

                    override fun onDeleteClicked(mFile: File) {
                        if (mFile.absolutePath.startsWith(Environment.getExternalStorageDirectory().absolutePath)
                            || PreferenceUtils.isAccessSdCard(mContext)) {

                            // Nothing is deleted until the user confirms in RequestDeleteDialog;
                            // the deletion itself then runs on an AsyncTask.
                            val dialog = RequestDeleteDialog(activity!!, object : RequestDeleteListener {
                                override fun onDeleteClicked() {
                                    object: AsyncTask<Void, Void, Boolean>() {
                                        lateinit var mLoadingDialog: LoadingDialog
                                        /**
                                         * Starts as true and is overwritten in onPreExecute before
                                         * any deletion happens.
                                         */
                                        var isFolder: Boolean = true

                                        override fun onPreExecute() {
                                            super.onPreExecute()
                                            // Read on the main thread before doInBackground,
                                            // because once the file is deleted exists() is false
                                            // and the folder-or-file wording of the toast could no
                                            // longer be chosen.
                                            isFolder = mFile.exists() && mFile.isDirectory
                                            mLoadingDialog = LoadingDialog(activity!!, Constants.FUNCTION_DELETE)

                                            mLoadingDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                                            // The loading dialog cannot be dismissed by the user,
                                            // which blocks other actions until onPostExecute
                                            // closes it.
                                            mLoadingDialog.setCancelable(false)
                                            mLoadingDialog.setCanceledOnTouchOutside(false)
                                            mLoadingDialog.show()
                                        }

                                        /**
                                         * Runs on a background thread, so the main thread stays
                                         * free while folders are deleted.
                                         */
                                        override fun doInBackground(vararg params: Void): Boolean {
                                            /** Delete files   */
                                            return FileUtils.deleteFile(mContext, mFile)
                                        }

                                        override fun onPostExecute(result: Boolean?) {
                                            super.onPostExecute(result)
                                            // A null result counts as a failure. The strings come
                                            // from mContext, which stays valid once the user has
                                            // left and this fragment is detached.
                                            if (result != null && result) {
                                                // A successful delete reloads the listing, so the
                                                // removed entry disappears from the adapter.
                                                when (isFolder) {
                                                    true -> {
                                                        Utils.showToast(mContext, mContext.getString(R.string.delete_folder_success))
                                                    }
                                                    false -> {
                                                        Utils.showToast(mContext, mContext.getString(R.string.delete_file_success))
                                                    }
                                                }
                                                reloadDataOnUI()
                                            } else {
                                                if (isFolder) {
                                                    Utils.showToast(mContext, mContext.getString(R.string.delete_folder_failure))
                                                } else {
                                                    Utils.showToast(mContext, mContext.getString(R.string.delete_file_failure))
                                                }
                                            }
                                            // Once the activity is gone, so is this dialog's
                                            // window, and there is nothing left to dismiss.
                                            if (activity != null) {
                                                mLoadingDialog.dismiss()
                                            }
                                        }
                                    }.execute()
                                }
                            })
                            // Shown with a transparent window background, like every other dialog
                            // here, so the dialog's own layout supplies the visible frame.
                            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                            dialog.show()
                        } else {
                            requestSdCardAccess()
                        }
                    }

                    // Only visible files can be shared: folders and hidden files get a toast
                    // instead of FileUtils.share.
                    override fun onShareClicked(mFile: File) {
                        if (!mFile.isDirectory) {
                            if (mFile.isHidden) {
                                Utils.showToast(mContext, getString(R.string.cannot_share_the_hidden_file))
                            } else {
                                FileUtils.share(mContext, mFile)
                            }
                        } else {
                            Utils.showToast(mContext, getString(R.string.cannot_share_folder))
                        }
                    }

                    override fun onDetailsClicked(mFile: File) {
                        // mFileLongClicked and mFile are the same file, since the popup passes
                        // mFileLongClicked to each listener method.
                        val dialog = DetailsDialog(activity!!, mFileLongClicked)
                        // Requested before show(), the point after which a window feature can no
                        // longer be requested.
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

                        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        dialog.show()
                    }

                    override fun onGoToFolderClicked(mFile: File) {}
                })
            }
        })
        rvStorage.adapter = mFileAdapter
    }

    /**
     * Sets the adapter flag first, so each row rebinds with the new state when it is notified.
     */
    fun showToggleSelect() {
        mFileAdapter.setShowToggleSelect(true)
        if (mFileList.size > 0) {
            (0 until mFileList.size).forEach {
                // The payload asks for a partial bind of each row, so only the toggle's visibility
                // changes and not the whole row.
                mFileAdapter.notifyItemChanged(it, Payloads.changeToggleVisible)
            }
        }
    }

    /**
     * Same steps as showToggleSelect with the flag set to false.
     */
    fun hideToggleSelect() {
        mFileAdapter.setShowToggleSelect(false)
        if (mFileList.size > 0) {
            (0 until mFileList.size).forEach {
                mFileAdapter.notifyItemChanged(it, Payloads.changeToggleVisible)
            }
        }
    }

    /**
     * Selection is held in the adapter; these methods only pass the call on to it.
     */
    fun selectAllItem() {
        mFileAdapter.selectAllFile()
    }

    fun deSelectAllItem() {
        mFileAdapter.deSelectAllFile()
    }

    /**
     * Returns the adapter's set, whose size also feeds the selection broadcast.
     */
    fun getSelectedFiles(): HashSet<File> {
        return mFileAdapter.getSelectedList()
    }

    /**
     * Safe to call from any thread, since it only posts mRunnable to the main-thread handler,
     * which starts the AsyncTask.
     */
    fun reloadDataOnUI() {
        mUIHandler.post(mRunnable)
    }

    /**
     * Created when the fragment is constructed and reused for every reload; each run starts a new
     * AsyncTask on the thread-pool executor, so reloads can overlap.
     */
    private val mRunnable = Runnable {
        object : AsyncTask<Void, Void, ArrayList<File>>() {
            @SuppressLint("WrongThread")
            override fun doInBackground(vararg params: Void): ArrayList<File>? {
                // The hidden-file preference and sortBy are read on the pool thread when the task
                // runs, so each reload uses their current values.
                return if (mParentPath != "") {
                    FileLoader.loadFileList(mParentPath, PreferenceUtils.isShowHiddenFile(mContext), sortBy)
                } else {
                    ArrayList()
                }
            }

            override fun onPostExecute(result: ArrayList<File>?) {
                super.onPostExecute(result)
                // doInBackground never returns null here: it gives either FileLoader's list or a
                // new empty one.
                mFileAdapter.updateData(result!!)

                // INVISIBLE keeps the empty label's space in the layout while hiding it.
                if (result.isNotEmpty()) {
                    tvEmpty.visibility = View.INVISIBLE
                } else {
                    tvEmpty.visibility = View.VISIBLE
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * Reloads on every resume, so changes made elsewhere, such as by a move or copy in
     * TargetActivity, show up when the user returns.
     */
    override fun onResume() {
        super.onResume()
        activity!!.runOnUiThread { reloadDataOnUI() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Uses the same application context as registerReceiver in onViewCreated.
        mContext.unregisterReceiver(mReceiver)
    }

    /**
     * Builds a fresh PopupWindow on every long press. Each menu item dismisses the popup before
     * calling the matching listener method, so any dialog that follows opens without the popup
     * above it.
     */
    @SuppressLint("InflateParams")
    internal fun showLongClickPopupMenu(mFileLongClicked: File, v: View, mListener: FileLongClickListener) {
        val view = LayoutInflater.from(activity!!).inflate(R.layout.menu_long_click_item, null)
        val window = PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val layout = view.findViewById<FrameLayout>(R.id.layout_root_menu)

        val tvFileName = layout.findViewById<TVCustom>(R.id.tv_file_name)
        val tvRename = layout.findViewById<TVCustom>(R.id.tv_rename)
        val tvMove = layout.findViewById<TVCustom>(R.id.tv_move)
        val tvCopy = layout.findViewById<TVCustom>(R.id.tv_copy)
        val tvDelete = layout.findViewById<TVCustom>(R.id.tv_delete)
        val tvShare = layout.findViewById<TVCustom>(R.id.tv_share)
        val tvDetails = view.findViewById<TVCustom>(R.id.tv_details)

        // The header shows the name of the file the menu acts on.
        tvFileName.text = mFileLongClicked.name

        tvRename.setOnClickListener {
            window.dismiss()
            mListener.onRenameClicked(mFileLongClicked)
        }

        tvMove.setOnClickListener {
            window.dismiss()
            mListener.onMoveClicked(mFileLongClicked)
        }

        tvCopy.setOnClickListener {
            window.dismiss()
            mListener.onCopyClicked(mFileLongClicked)
        }

        tvShare.setOnClickListener {
            window.dismiss()
            mListener.onShareClicked(mFileLongClicked)
        }

        tvDelete.setOnClickListener {
            window.dismiss()
            mListener.onDeleteClicked(mFileLongClicked)
        }

        tvDetails.setOnClickListener {
            window.dismiss()
            mListener.onDetailsClicked(mFileLongClicked)
        }

        // Focusable lets the popup take touches and the back key, so tapping outside or pressing
        // back closes it.
        window.isFocusable = true
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // location[1] is the pressed row's top edge in window coordinates.
        val location = IntArray(2)
        v.getLocationInWindow(location)
        val y = location[1]
        val screenHeight = activity!!.resources.displayMetrics.heightPixels

        // Pulls the popup upward when less than its height fits between mid-screen and the row.
        // For a screen 1920 pixels high and a row at y = 1200, 960 − 1200 = −240, so the popup is
        // shown 240 pixels higher; a row at y = 300 leaves 660 pixels and is shown directly below.
        if (screenHeight / 2 - y < view.height) {
            window.showAsDropDown(v, 0, screenHeight / 2 - y)
        } else {
            window.showAsDropDown(v, 0, 0)
        }
    }

    /**
     * Called wherever an action needs write access outside primary external storage and the
     * SD-card preference is not set.
     */
    internal fun requestSdCardAccess() {
        // ACTION_OPEN_DOCUMENT_TREE exists only from Lollipop on, so earlier versions get an
        // unsupported-OS toast instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val dialog = AccessSdCardDialog(activity!!, object : AccessSdCardListener {
                override fun onCancelClicked() {

                }

                override fun onOkClicked() {
                    val mIntent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
                    // The chosen tree is returned to the activity under RESULT_ACCESS_SD_CARD, not
                    // to this fragment.
                    activity!!.startActivityForResult(mIntent, Constants.RESULT_ACCESS_SD_CARD)
                }

            })

            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Cancelling is possible only through the dialog's own buttons, never through back or
            // an outside tap.
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        } else {
            Utils.showToast(mContext, getString(R.string.os_not_support))
        }
    }
}
