/*
 * Implements a file-search screen that builds an in-memory list of every file under external
 * storage and, when one is present, the SD card, then filters that list by name when the user
 * submits a query. A background AsyncTask fills mCollection; SearchFile then matches names,
 * applies the hidden-file preference and the document, video, image and audio toggles, sorts by
 * the stored sort preference and passes the result to SearchAdapter. A selection mode, switched by
 * changeSelectState with functionID chosen beforehand, lets the user delete, move or copy files.
 * Folder browsing, move and copy come back through onActivityResult, which rebuilds the list and
 * reruns the current query.
 */
package com.alrerel.explorer.manager.ui.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import com.dravaren.sms.popupmessage.widgets.EdtCustom
import com.dravaren.sms.popupmessage.widgets.TVCustom
import com.alrerel.explorer.manager.R
import com.alrerel.explorer.manager.adapters.SearchAdapter
import com.alrerel.explorer.manager.dataloader.FileLoader
import com.alrerel.explorer.manager.listeners.AccessSdCardListener
import com.alrerel.explorer.manager.listeners.FileLongClickListener
import com.alrerel.explorer.manager.listeners.FilePickerListener
import com.alrerel.explorer.manager.listeners.MoreMenuListenerSearch
import com.alrerel.explorer.manager.listeners.RequestDeleteListener
import com.alrerel.explorer.manager.objects.DiskStat
import com.alrerel.explorer.manager.ui.dialogs.AccessSdCardDialog
import com.alrerel.explorer.manager.ui.dialogs.AccessSuccessDialog
import com.alrerel.explorer.manager.ui.dialogs.RequestDeleteDialog
import com.alrerel.explorer.manager.utils.Ads
import com.alrerel.explorer.manager.utils.Constants
import com.alrerel.explorer.manager.utils.FileUtils
import com.alrerel.explorer.manager.utils.Payloads
import com.alrerel.explorer.manager.utils.PreferenceUtils
import com.alrerel.explorer.manager.utils.Utils
import com.alrerel.explorer.manager.widgets.MyToggleButton

import java.io.File

@SuppressLint("StaticFieldLeak", "InflateParams")
class SearchActivity : AppCompatActivity(), View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * True while selection mode is on. Item clicks and filter toggles are ignored while it is set,
     * and only changeSelectState flips it.
     */
    private var itemSelect = false

    /**
     * The operation that the tv_function button applies to the selected files. changeSelectState
     * turns it into the button label, and leaving selection mode resets it to NO_FUNCTION.
     */
    internal var functionID = Constants.NO_FUNCTION
    internal lateinit var mSearchAdapter: SearchAdapter
    /**
     * Read from preferences in onCreate. SearchFile uses it to order results, and it is forwarded
     * as the "sortBy" extra to TargetActivity.
     */
    internal var sortBy = Constants.SORT_BY_NAME

    internal lateinit var edtSearch: EdtCustom
    private var filterDocument: Boolean = false
    private var filterVideo: Boolean = false
    private var filterImage: Boolean = false
    private var filterAudio: Boolean = false
    private var mFileSearchList: ArrayList<File> = ArrayList()
    private var mFilterList: ArrayList<File> = ArrayList()
    /**
     * The full file list that every search filters in memory. It is cleared and refilled by the
     * loaders in onCreate and reloadSearchListAfterFunction, and read by SearchFile, each while
     * holding its lock, so a search never reads it while a loader is changing it.
     */
    private var mCollection: ArrayList<File> = ArrayList()
    private lateinit var imBack: ImageView
    private lateinit var imCancelSearch: ImageView
    private lateinit var imMore: ImageView
    private lateinit var layoutFunction: LinearLayout
    private lateinit var layoutFilterDocument: LinearLayout
    private lateinit var layoutFilterVideo: LinearLayout
    private lateinit var layoutFilterImage: LinearLayout
    private lateinit var layoutFilterAudio: LinearLayout
    private lateinit var layoutSearch: RelativeLayout
    private lateinit var tvEmpty: TVCustom
    private lateinit var layoutToolbarSelect: RelativeLayout
    internal lateinit var tvFunction: TVCustom
    private lateinit var tvCancelFunction: TVCustom
    internal lateinit var tvCountSelected: TVCustom
    internal lateinit var rvSearch: RecyclerView
    internal lateinit var mContext: Context
    //layout select All
    internal lateinit var layoutSelectAll: LinearLayout
    internal lateinit var toggleSelectAll: MyToggleButton
    internal lateinit var tvSelectAll: TVCustom

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this

        // The sort preference must be read before any search runs, because SearchFile reads sortBy
        // on each run.
        sortBy = PreferenceUtils.getSort(mContext)
        //Load File/Folder
        @SuppressLint("StaticFieldLeak")
        object : AsyncTask<Void, Void, Void>() {

            override fun onPreExecute() {
                super.onPreExecute()
                // onPreExecute runs on the main thread before the background work starts, so the
                // list is empty when doInBackground begins refilling it.
                synchronized(mCollection) { mCollection.clear() }
            }

            override fun doInBackground(vararg params: Void?): Void? {
                synchronized(mCollection) {
                    mCollection.addAll(FileLoader
                            .getListFilesByKey(Environment.getExternalStorageDirectory()))
                    // The SD card is scanned only when DiskStat reports a non-empty name. A failure
                    // while scanning it is printed and skipped, so the files from internal storage
                    // stay usable.
                    if (DiskStat.getSdCardName(mContext) != "") {
                        try {
                            mCollection.addAll(FileLoader.getListFilesByKey(File(DiskStat.getSdCardName(mContext))))
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                    // Both sorts are stable. The later, case-insensitive name sort sets the final
                    // order, so this directory-first pass only decides order between entries with
                    // equal names; for example, a folder "Music" stays ahead of a file "music".
                    mCollection.sortWith(Comparator { file0, file1 ->
                        if (file0.isDirectory && file1.isFile) {
                            return@Comparator -1
                        }
                        if (file1.isDirectory && file0.isFile) {
                            return@Comparator 1
                        }
                        0
                    })
                    mCollection.sortWith(Comparator { o1, o2 -> o1.name.compareTo(o2.name, ignoreCase = true) })
                }
                // There is no onPostExecute here, so nothing is shown when loading ends. Results
                // appear only after the user submits a search.
                return null
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        // The loading task was already started above. It touches only mCollection, not views, so
        // it does not depend on setContentView having run.
        setContentView(R.layout.activity_search)

        // The order matters: initUI binds the lateinit views that declareUI and initAction then
        // use. Swapping them would throw an UninitializedPropertyAccessException.
        initUI()
        declareUI()
        initAction()

        //load ads
        val layoutBanner = findViewById<RelativeLayout>(R.id.layout_ads)
        // The banner layout is passed both as the ad container and to AdsVisibilityListener.
        Ads.addBottomBannerAdWithListener(this, layoutBanner, AdsVisibilityListener(layoutBanner))
    }

    private fun initUI() {
        layoutFilterDocument = findViewById(R.id.layout_filter_document)
        layoutFilterVideo = findViewById(R.id.layout_filter_video)
        layoutFilterImage = findViewById(R.id.layout_filter_image)
        layoutFilterAudio = findViewById(R.id.layout_filter_audio)
        layoutSearch = findViewById(R.id.layout_search)
        layoutToolbarSelect = findViewById(R.id.layout_toolbar_select)
        layoutFunction = findViewById(R.id.layout_function)
        imBack = findViewById(R.id.im_back)
        imCancelSearch = findViewById(R.id.im_cancel_search)
        imMore = findViewById(R.id.im_more)
        tvEmpty = findViewById(R.id.tv_empty)
        tvFunction = findViewById(R.id.tv_function)
        tvCountSelected = findViewById(R.id.tv_count_selected)
        tvCancelFunction = findViewById(R.id.tv_cancel_function)
        edtSearch = findViewById(R.id.edt_search)
        rvSearch = findViewById(R.id.rv_search)
        layoutSelectAll = findViewById(R.id.layout_select_all)
        toggleSelectAll = findViewById(R.id.toggle_select_all)
        tvSelectAll = findViewById(R.id.tv_select_all)
    }

    private fun declareUI() {
        // The layout preference decides both the layout manager (a vertical list, or a four-column
        // grid) and the adapter's list flag passed below, so the two always match.
        if (PreferenceUtils.isShowList(mContext)) {
            rvSearch.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        } else {
            rvSearch.layoutManager = GridLayoutManager(mContext, 4, GridLayoutManager.VERTICAL, false)
        }
        // The adapter starts empty. SearchFile.onPostExecute and the cancel button replace its
        // data through updateData.
        mSearchAdapter = SearchAdapter(mContext, ArrayList(), PreferenceUtils.isShowList(mContext),
                SearchActivityDeclareUIListener(this))
        rvSearch.adapter = mSearchAdapter
    }

    internal fun requestSdCardAccess() {
        // Document-tree access needs API 21 or later. Older systems only get a toast, and access
        // is never recorded for them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val accessSdCardDialog = AccessSdCardDialog(mContext, object : AccessSdCardListener {
                override fun onOkClicked() {
                    // Opens the system folder picker. The outcome arrives in onActivityResult
                    // under RESULT_ACCESS_SD_CARD, where the access flag is saved.
                    val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
                    startActivityForResult(intent, Constants.RESULT_ACCESS_SD_CARD)
                }

                override fun onCancelClicked() {

                }
            })
            accessSdCardDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // The dialog cannot be dismissed by back or by an outside touch, so the user has to
            // answer through its OK or Cancel buttons.
            accessSdCardDialog.setCancelable(false)
            accessSdCardDialog.setCanceledOnTouchOutside(false)
            accessSdCardDialog.show()
        } else {
            Utils.showToast(mContext, getString(R.string.os_not_support))
        }
    }

    /**
     * Rebuilds mCollection the same way onCreate does. It then reruns the current query, so the
     * results show files that were moved, copied or deleted.
     */
    internal fun reloadSearchListAfterFunction() {
        @SuppressLint("StaticFieldLeak")
        object : AsyncTask<Void, Void, Void>() {

            override fun onPreExecute() {
                super.onPreExecute()
                synchronized(mCollection) { mCollection.clear() }
            }

            override fun doInBackground(vararg params: Void?): Void? {
                synchronized(mCollection) {
                    mCollection.addAll(FileLoader.getListFilesByKey(Environment.getExternalStorageDirectory()))
                    if (DiskStat.getSdCardName(mContext) != "") {
                        mCollection.addAll(FileLoader.getListFilesByKey(File(DiskStat.getSdCardName(mContext))))
                    }
                    // As in onCreate, the final stable name sort sets the order, and this
                    // directory-first pass only splits ties between equal names.
                    mCollection.sortWith(Comparator { file0, file1 ->
                        if (file0.isDirectory && file1.isFile) {
                            return@Comparator -1
                        }
                        if (file1.isDirectory && file0.isFile) {
                            return@Comparator 1
                        }
                        0
                    })
                    mCollection.sortWith(Comparator { o1, o2 -> o1.name.compareTo(o2.name, ignoreCase = true) })
                }
                return null
            }

            override fun onPostExecute(aVoid: Void?) {
                super.onPostExecute(aVoid)
                // This runs in onPostExecute, after mCollection has been refilled, so the new
                // search sees the complete list and not a half-loaded one.
                SearchFile().execute(edtSearch.text.toString())
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * Takes the query as its only parameter and returns the matching files, already filtered and
     * sorted. onPostExecute shows them.
     */
    inner class SearchFile : AsyncTask<String, Void, ArrayList<File>>() {
        override fun onPreExecute() {
            super.onPreExecute()
            mFileSearchList.clear()
        }

        override fun doInBackground(vararg params: String?): ArrayList<File> {
            var fileResults = ArrayList<File>()

            // An empty query always gives an empty result, whatever filters are on. The filter
            // toggles rely on this and skip rerunning a search when the box is empty.
            if (params[0]!! == "") {
                fileResults = ArrayList()
            } else {
                synchronized(mCollection) {
                    for (f in mCollection) {
                        // The match is a case-insensitive substring test on the file name only, not
                        // the path. For example, the query "Rep" matches "annual_report.pdf".
                        if (f.name.toLowerCase().contains(params[0]!!.toLowerCase())) {
                            // If any category toggle is on, a name match must also pass
                            // checkFileFilter. If none is on, every name match is kept. In both
                            // branches, hidden files are kept only while the show-hidden preference is
                            // set.
                            if (filterDocument || filterVideo || filterImage || filterAudio) {
                                if (f.isHidden) {
                                    // The preference is read again for each hidden file, so a change
                                    // made during a search can affect only the later files.
                                    if (PreferenceUtils.isShowHiddenFile(mContext)) {
                                        //add item is hidden file
                                        if (checkFileFilter(f)) {
                                            fileResults.add(f)
                                        }
                                    }
                                } else {
                                    if (checkFileFilter(f)) {
                                        fileResults.add(f)
                                    }
                                }
                            } else {
                                if (f.isHidden) {
                                    if (PreferenceUtils.isShowHiddenFile(mContext)) {
                                        fileResults.add(f)
                                    }
                                } else {
                                    fileResults.add(f)
                                }
                            }
                        }
                    }
                }
                //sort by
                if (sortBy == Constants.SORT_BY_SIZE) {
                    // Size order is ascending. For example, a 2 KB file comes before a 5 MB file.
                    // Directories are compared by File.length() just like files.
                    fileResults.sortWith(Comparator { f1, f2 -> f1.length().compareTo(f2.length()) })
                } else if (sortBy == Constants.SORT_BY_DATE) {
                    // The operands are swapped, so date order is descending and the most recently
                    // modified file comes first.
                    fileResults.sortWith(Comparator { f1, f2 -> f2.lastModified().compareTo(f1.lastModified()) })
                } else if (sortBy == Constants.SORT_BY_TYPE) {
                    // Takes the text after the last dot as the extension, or the whole name when
                    // there is no dot. Equal extensions of two files or of two directories compare
                    // as 0. Otherwise a directory goes before a file. Otherwise the first letters
                    // of the extensions are compared without case, so "a.pdf" against "b.mp3"
                    // gives 'p' - 'm' = 3, which puts the mp3 file first.
                    fileResults.sortWith(Comparator { file1, file2 ->
                        val file1Arr = file1.name.split(".")
                        val file2Arr = file2.name.split(".")
                        if (file1Arr[file1Arr.size - 1] == file2Arr[file2Arr.size - 1] && file1.isDirectory == file2.isDirectory) {
                            return@Comparator 0
                        }
                        if (file1.isDirectory && file2.isFile) {
                            return@Comparator -1
                        }
                        if (file2.isDirectory && file1.isFile) {
                            1
                        } else Character.toLowerCase(file1Arr[file1Arr.size - 1].toCharArray()[0]) - Character
                                .toLowerCase(file2Arr[file2Arr.size - 1].toCharArray()[0])
                    })
                    // This stable pass then moves every directory ahead of every file and keeps
                    // the extension order found above within each group.
                    fileResults.sortWith(Comparator { o1, o2 ->
                        if (o1.isDirectory && o2.isFile) {
                            return@Comparator -1
                        }
                        if (o2.isDirectory && o1.isFile) 1 else 0
                    })
                } else {
                    // The default (name) branch uses the same two steps as the loaders: a
                    // directory-first pass, then a stable case-insensitive name sort that sets the
                    // final order.
                    fileResults.sortWith(Comparator { o1, o2 ->
                        if (o1.isDirectory && o2.isFile) {
                            return@Comparator -1
                        }
                        if (o1.isFile && o2.isDirectory) 1 else 0
                    })
                    fileResults.sortWith(Comparator { o1, o2 -> o1.name.compareTo(o2.name, ignoreCase = true) })
                }
            }

            return fileResults
        }

        override fun onPostExecute(fileListResults: ArrayList<File>?) {
            super.onPostExecute(fileListResults)
            // A null or empty result clears the adapter and shows the "no file" message in place
            // of the list.
            if (fileListResults != null && fileListResults.size > 0) {
                mSearchAdapter.updateData(fileListResults)
                tvEmpty.visibility = View.GONE
            } else {
                mSearchAdapter.updateData(ArrayList())
                tvEmpty.text = getString(R.string.no_file)
                tvEmpty.visibility = View.VISIBLE
            }

            // Every search clears the adapter's selection, so checks made on an earlier result set
            // never carry over to the new one.
            mSearchAdapter.deSelectAllFile()
        }
    }

    /**
     * Builds the per-file popup for a long click. Each entry hands the same file to the
     * FileLongClickListener callback that the adapter passed in.
     */
    internal fun showLongClickPopupMenu(mFileLongClicked: File, v: View, mListener: FileLongClickListener) {
        val popUpMenu = LayoutInflater.from(mContext).inflate(R.layout.menu_long_click_item_search, null)

        // init popupWindow
        val itemLongClickPopupMenu = PopupWindow(popUpMenu,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        val mLayoutRootMenu = popUpMenu.findViewById<FrameLayout>(R.id.layout_root_menu)
        val tvFileName = mLayoutRootMenu.findViewById<TVCustom>(R.id.tv_file_name)
        val tvGoToFolder = mLayoutRootMenu.findViewById<TVCustom>(R.id.tv_go_to_folder)
        val tvRename = mLayoutRootMenu.findViewById<TVCustom>(R.id.tv_rename)
        val tvMove = mLayoutRootMenu.findViewById<TVCustom>(R.id.tv_move)
        val tvCopy = mLayoutRootMenu.findViewById<TVCustom>(R.id.tv_copy)
        val tvDelete = mLayoutRootMenu.findViewById<TVCustom>(R.id.tv_delete)
        val tvShare = mLayoutRootMenu.findViewById<TVCustom>(R.id.tv_share)
        val tvDetails = popUpMenu.findViewById<TVCustom>(R.id.tv_details)

        tvFileName.text = mFileLongClicked.name
        tvGoToFolder.setOnClickListener {
            itemLongClickPopupMenu.dismiss()
            mListener.onGoToFolderClicked(mFileLongClicked)
        }
        tvRename.setOnClickListener {
            itemLongClickPopupMenu.dismiss()
            mListener.onRenameClicked(mFileLongClicked)
        }
        tvMove.setOnClickListener {
            itemLongClickPopupMenu.dismiss()
            mListener.onMoveClicked(mFileLongClicked)
        }
        tvCopy.setOnClickListener {
            itemLongClickPopupMenu.dismiss()
            mListener.onCopyClicked(mFileLongClicked)
        }
        // Share is the only entry that leaves the popup open. Every other entry dismisses it
        // before calling the listener.
        tvShare.setOnClickListener { mListener.onShareClicked(mFileLongClicked) }
        tvDelete.setOnClickListener {
            itemLongClickPopupMenu.dismiss()
            mListener.onDeleteClicked(mFileLongClicked)
        }
        tvDetails.setOnClickListener {
            itemLongClickPopupMenu.dismiss()
            mListener.onDetailsClicked(mFileLongClicked)
        }

        // The popup is made focusable so it takes touches and the back key, and its background
        // drawable is transparent.
        itemLongClickPopupMenu.isFocusable = true
        itemLongClickPopupMenu.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val location = IntArray(2)
        v.getLocationInWindow(location)
        val ypos = location[1]
        // Subtracts the row's window Y position from half the display height. For example, on a
        // 1920 px display a row at y = 1200 gives 960 - 1200 = -240. If that is less than the
        // popup's height, the popup is shown with a y offset of -340, which lifts it above the
        // anchor. Otherwise it drops straight down.
        val offsetY = mContext.resources.displayMetrics.heightPixels / 2 - ypos
        if (offsetY < popUpMenu.height) {
            itemLongClickPopupMenu.showAsDropDown(v, 0, offsetY - 100)
        } else {
            itemLongClickPopupMenu.showAsDropDown(v, 0, 0)
        }
    }

    private fun initAction() {
        // A search runs only on the keyboard's search action. The keyboard is hidden first, and
        // returning true consumes the action. Other editor actions return false and are left to
        // the default handling.
        edtSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView?, actionId: Int, keyEvent: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideSoftKeyboard(edtSearch, mContext)
                    SearchFile().execute(edtSearch.text.toString())
                    return true
                }
                return false
            }
        })
        // The activity itself handles the select-all toggle and every click below;
        // onCheckedChanged and onClick tell the sources apart by view id.
        toggleSelectAll.setOnCheckedChangeListener(this)
        imBack.setOnClickListener(this)
        imCancelSearch.setOnClickListener(this)
        imMore.setOnClickListener(this)
        layoutFilterDocument.setOnClickListener(this)
        layoutFilterVideo.setOnClickListener(this)
        layoutFilterImage.setOnClickListener(this)
        layoutFilterAudio.setOnClickListener(this)
        tvFunction.setOnClickListener(this)
        tvCancelFunction.setOnClickListener(this)
        layoutSelectAll.setOnClickListener(this)
    }

    override fun onCheckedChanged(compoundButton: CompoundButton?, isChecked: Boolean) {
        when (compoundButton!!.id) {
            // Checking selects every file in the adapter, and unchecking clears the selection. The
            // layout_select_all row flips this toggle, which routes its taps through here too.
            R.id.toggle_select_all -> if (isChecked) {
                mSearchAdapter.selectAllFile()
            } else {
                mSearchAdapter.deSelectAllFile()
            }
        }
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.im_back -> onBackPressed()
            // Clears the query and the adapter, then shows the "enter keyword" prompt in place of
            // results.
            R.id.im_cancel_search -> {
                edtSearch.setText("")
                mFileSearchList.clear()
                mFilterList.clear()
                mFileSearchList.clear()
                mSearchAdapter.updateData(ArrayList())
                tvEmpty.text = getString(R.string.enter_keyword)
                tvEmpty.visibility = View.VISIBLE
            }
            R.id.im_more -> {
                // Each menu entry's click listener dismisses the popup before calling this
                // listener.
                val moreMenuListener = SearchMoreMenuListener(this)
                showMoreMenu(view, moreMenuListener)
            }
            // Filter toggles are ignored in selection mode. After a toggle the search reruns only
            // when the box has text, because an empty query returns nothing anyway. Every search
            // uses execute(), so searches run one at a time and finish in the order started.
            R.id.layout_filter_audio -> if (!itemSelect) {
                onOffFilterAudio()
                if (edtSearch.text.toString() != "") {
                    SearchFile().execute(edtSearch.text.toString())
                }
            }
            R.id.layout_filter_document -> if (!itemSelect) {
                onOffFilterDocument()
                if (edtSearch.text.toString() != "") {
                    SearchFile().execute(edtSearch.text.toString())
                }
            }
            R.id.layout_filter_image -> if (!itemSelect) {
                onOffFilterImage()
                if (edtSearch.text.toString() != "") {
                    SearchFile().execute(edtSearch.text.toString())
                }
            }
            R.id.layout_filter_video -> if (!itemSelect) {
                onOffFilterVideo()
                if (edtSearch.text.toString() != "") {
                    SearchFile().execute(edtSearch.text.toString())
                }
            }
            R.id.layout_select_all -> toggleSelectAll.isChecked = !toggleSelectAll.isChecked
            R.id.tv_cancel_function -> onBackPressed()
            R.id.tv_function -> {
                val mLst = mSearchAdapter.getSelectedList()
                if (mLst.size > 0) {
                    // Copies the adapter's selection, so the delete callback and the path list
                    // work on a fixed snapshot even if the adapter's selection changes later.
                    val selectedList = ArrayList(mLst)
                    when (functionID) {
                        Constants.FUNCTION_DELETE -> {
                            // When an SD card is present and access has not been saved yet, this
                            // asks for access and returns without deleting. The user has to tap
                            // the button again after granting it.
                            if (DiskStat.getSdCardName(mContext) != "") {
                                if (!PreferenceUtils.isAccessSdCard(mContext)) {
                                    requestSdCardAccess()
                                    return
                                }
                            }
                            val deleteDialog = RequestDeleteDialog(mContext, RequestDeleteDialogListener(this, selectedList))
                            deleteDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                            deleteDialog.show()
                        }
                        Constants.FUNCTION_MOVE -> {
                            val mIntentMove = Intent(mContext, TargetActivity::class.java)
                            mIntentMove.putExtra("action", Constants.FUNCTION_MOVE)
                            mIntentMove.putExtra("sortBy", sortBy)
                            // Only absolute paths are sent, as a Serializable ArrayList under
                            // "pathCollector". The RESULT_OK reply from TargetActivity triggers a
                            // reload in onActivityResult.
                            mIntentMove.putExtra("pathCollector", getSelectedPathList(selectedList))
                            startActivityForResult(mIntentMove, Constants.RESULT_MOVE_COPY)
                        }
                        Constants.FUNCTION_COPY -> {
                            val mIntentCopy = Intent(mContext, TargetActivity::class.java)
                            mIntentCopy.putExtra("action", Constants.FUNCTION_COPY)
                            mIntentCopy.putExtra("sortBy", sortBy)
                            mIntentCopy.putExtra("pathCollector", getSelectedPathList(selectedList))
                            startActivityForResult(mIntentCopy, Constants.RESULT_MOVE_COPY)
                        }
                    }
                } else {
                    Utils.showToast(mContext, getString(R.string.no_file_selected))
                }
            }
        }
    }

    /**
     * Keeps the selection order, so path i always belongs to file i of the snapshot.
     */
    private fun getSelectedPathList(mLst: ArrayList<File>): ArrayList<String> {
        val selectedPathList = ArrayList<String>()
        for (f in mLst) {
            selectedPathList.add(f.absolutePath)
        }
        return selectedPathList
    }

    private fun showMoreMenu(v: View, mListener: MoreMenuListenerSearch) {
        // init popupWindow
        val popUpMenu = LayoutInflater.from(mContext).inflate(R.layout.menu_more_search, null)
        val moreMenuPopup = PopupWindow(popUpMenu,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        val tvShowHiddenFile = popUpMenu.findViewById<TextView>(R.id.tv_show_hidden_file)
        val tvDelete = popUpMenu.findViewById<TextView>(R.id.tv_delete)
        val tvMove = popUpMenu.findViewById<TextView>(R.id.tv_move)
        val tvCopy = popUpMenu.findViewById<TextView>(R.id.tv_copy)
        val tvLayout = popUpMenu.findViewById<TextView>(R.id.tv_layout)
        val tvSortBy = popUpMenu.findViewById<TextView>(R.id.tv_sort_by)

        // The label reflects the current preference, so the same entry serves to both show and
        // hide hidden files.
        if (PreferenceUtils.isShowHiddenFile(mContext)) {
            tvShowHiddenFile.text = getString(R.string.do_not_show_hidden_file)
        } else {
            tvShowHiddenFile.text = getString(R.string.show_hidden_file)
        }

        tvShowHiddenFile.setOnClickListener(ShowHiddenFileClickListener(moreMenuPopup, mListener))
        tvDelete.setOnClickListener(DeleteClickListener(moreMenuPopup, mListener))
        tvMove.setOnClickListener(SearchMoveClickListener(moreMenuPopup, mListener))
        tvCopy.setOnClickListener(SearchCopyClickListener(moreMenuPopup, mListener))
        tvLayout.setOnClickListener(LayoutChangeClickListener(moreMenuPopup, mListener))
        tvSortBy.setOnClickListener(SortByClickListener(moreMenuPopup, mListener))

        moreMenuPopup.isFocusable = true
        moreMenuPopup.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        moreMenuPopup.showAsDropDown(v, 0, 0)
    }

    private fun onOffFilterDocument() {
        // Each toggle flips its flag and recolors its button. SearchFile reads the flag on the
        // next search.
        filterDocument = !filterDocument
        changeColor(layoutFilterDocument, filterDocument)
    }

    private fun onOffFilterVideo() {
        filterVideo = !filterVideo
        changeColor(layoutFilterVideo, filterVideo)
    }

    private fun onOffFilterImage() {
        filterImage = !filterImage
        changeColor(layoutFilterImage, filterImage)
    }

    private fun onOffFilterAudio() {
        filterAudio = !filterAudio
        changeColor(layoutFilterAudio, filterAudio)
    }

    /**
     * A file passes if any enabled category matches its extension, so the categories combine with
     * OR. For example, with only image and audio on, "song.mp3" passes and "clip.mp4" does not.
     */
    private fun checkFileFilter(f: File): Boolean {
        return (filterDocument && (checkType(f, "doc") ||
                checkType(f, "docx") ||
                checkType(f, "xml") ||
                checkType(f, "txt") ||
                checkType(f, "xls") ||
                checkType(f, "xlsx") ||
                checkType(f, "pdf")) ||
                (filterImage && (checkType(f, "jpg") ||
                        checkType(f, "jpeg") ||
                        checkType(f, "gif") ||
                        checkType(f, "png"))) ||
                (filterAudio && (checkType(f, "mp3") ||
                        checkType(f, "flac") ||
                        checkType(f, "wav") ||
                        checkType(f, "m4a") ||
                        checkType(f, "wma") ||
                        checkType(f, "aac"))) ||
                (filterVideo && (checkType(f, "mp4") ||
                        checkType(f, "mpeg") ||
                        checkType(f, "3gp") ||
                        checkType(f, "avi"))))
    }

    private fun checkType(mFile: File, mType: String): Boolean {
        // The isFile check means directories never match a category. The test is a lowercase
        // suffix test on the full path with the dot, so "PHOTO.JPG" matches "jpg" and "notejpg"
        // does not.
        return mFile.isFile && mFile.absolutePath.toLowerCase().endsWith(".$mType")
    }

    /**
     * Only direct children are recolored: ImageViews get a color filter and TVCustom views get a
     * text color. Both use the accent color when the filter is on and black when it is off. Nested
     * views are left unchanged.
     */
    private fun changeColor(vg: ViewGroup, isOn: Boolean) {
        for (i in 0 until vg.childCount) {
            if (vg.getChildAt(i) is ImageView) {
                if (isOn) {
                    (vg.getChildAt(i) as ImageView).setColorFilter(ContextCompat.getColor(mContext, R.color.colorAccent))
                } else {
                    (vg.getChildAt(i) as ImageView).setColorFilter(Color.BLACK)
                }
            }
            if (vg.getChildAt(i) is TVCustom) {
                if (isOn) {
                    (vg.getChildAt(i) as TVCustom).setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent))
                } else {
                    (vg.getChildAt(i) as TVCustom).setTextColor(Color.BLACK)
                }
            }
        }
    }

    /**
     * Toggles selection mode. Entering it shows the select toolbar and action bar, hides the
     * search bar, and labels the action from functionID, so callers must set functionID first.
     * Leaving it resets functionID, clears the selection and resets the count text.
     */
    internal fun changeSelectState() {
        if (!itemSelect) {
            itemSelect = true
            layoutToolbarSelect.visibility = View.VISIBLE
            layoutFunction.visibility = View.VISIBLE
            layoutSearch.visibility = View.GONE
            tvFunction.text = when (functionID) {
                Constants.FUNCTION_DELETE -> getString(R.string.delete)
                Constants.FUNCTION_COPY -> getString(R.string.copy)
                Constants.FUNCTION_MOVE -> getString(R.string.move)
                Constants.FUNCTION_COMPRESS -> "Compress"
                else -> ""
            }
            // The adapter's toggle state changes first. Then each row is notified with the
            // changeToggleVisible payload so it rebinds against the new state.
            mSearchAdapter.changeToggleSelect()
            if (mSearchAdapter.itemCount > 0) {
                for (i in 0 until mSearchAdapter.itemCount) {
                    mSearchAdapter.notifyItemChanged(i, Payloads.changeToggleVisible)
                }
            }
        } else {
            itemSelect = false
            layoutToolbarSelect.visibility = View.GONE
            layoutFunction.visibility = View.GONE
            layoutSearch.visibility = View.VISIBLE
            functionID = Constants.NO_FUNCTION
            mSearchAdapter.changeToggleSelect()
            if (mSearchAdapter.itemCount > 0) {
                for (i in 0 until mSearchAdapter.itemCount) {
                    mSearchAdapter.notifyItemChanged(i, Payloads.changeToggleVisible)
                }
            }
            mSearchAdapter.deSelectAllFile()
            tvCountSelected.text = getString(R.string.no_file_selected)
        }
    }

    internal fun hideSoftKeyboard(mEtSearch: View, context: Context) {
        try {
            // Focus is cleared before the keyboard is hidden. The window token comes from the
            // given view, and any failure is printed and ignored.
            mEtSearch.clearFocus()
            val inputMethodManager = context
                    .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(mEtSearch.windowToken, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onBackPressed() {
        // In selection mode, back leaves selection mode and stays on the screen. Otherwise the
        // activity closes as usual.
        if (itemSelect) {
            changeSelectState()
        } else {
            super.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == Constants.RESULT_MOVE_COPY) {
            if (resultCode == Activity.RESULT_OK) {
                // Selection mode is closed before the reload, which also resets functionID and
                // clears the old selection.
                if (itemSelect) {
                    changeSelectState()
                }
                reloadSearchListAfterFunction()
                Ads.loadInterstitialAd(this)
            }
        } else if (requestCode == Constants.RESULT_ACCESS_SD_CARD) {
            // Only a grant of the SD card's root, kept by keepSdCardGrant, saves SD card access.
            // The success dialog is then widened to match the parent width after show().
            if (FileUtils.keepSdCardGrant(mContext, resultCode, data)) {
                PreferenceUtils.changeAccessSdCard(mContext, true)
                val accessSuccessDialog = AccessSuccessDialog(mContext)
                accessSuccessDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                accessSuccessDialog.show()
                accessSuccessDialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
}
