/*
 * An activity that lets the user pick a destination folder and then copies or moves the paths
 * passed in the launching intent into it. Folder browsing is a stack of DisplayFragment instances,
 * one per folder. Each is added with its path as both its tag and its back-stack name. A
 * back-stack listener keeps mParentPath, the confirm button colour and the quick-folder breadcrumb
 * matched to the top entry. Folders are opened from the internal or SD card rows, or from
 * ACTION_GO_TO_PATH broadcasts that are received only between onResume and onPause. Confirming
 * runs the operation on a background task behind a loading dialog, and dismissing that dialog
 * returns RESULT_OK.
 */
package com.alrerel.explorer.manager.ui.activities

import android.annotation.SuppressLint
import android.app.Activity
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
import android.support.v4.app.FragmentManager
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import com.dravaren.sms.popupmessage.widgets.TVCustom
import com.alrerel.explorer.manager.R
import com.alrerel.explorer.manager.adapters.QuickFolderAdapter
import com.alrerel.explorer.manager.dataloader.FileLoader
import com.alrerel.explorer.manager.listeners.AccessSdCardListener
import com.alrerel.explorer.manager.listeners.CreateFolderListener
import com.alrerel.explorer.manager.listeners.QuickFolderListener
import com.alrerel.explorer.manager.objects.DiskStat
import com.alrerel.explorer.manager.ui.dialogs.AccessSdCardDialog
import com.alrerel.explorer.manager.ui.dialogs.AccessSuccessDialog
import com.alrerel.explorer.manager.ui.dialogs.CreateNewFolderDialog
import com.alrerel.explorer.manager.ui.dialogs.LoadingDialog
import com.alrerel.explorer.manager.ui.fragments.DisplayFragment
import com.alrerel.explorer.manager.utils.Constants
import com.alrerel.explorer.manager.utils.FileUtils
import com.alrerel.explorer.manager.utils.PreferenceUtils
import com.alrerel.explorer.manager.utils.Utils

import java.io.File
import java.util.ArrayList

class TargetActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Replaced by the "action" extra. The title shows move_to only for FUNCTION_MOVE. The
     * background task acts only for FUNCTION_COPY or FUNCTION_MOVE, so any other value completes
     * without touching files.
     */
    private var mFunction = Constants.FUNCTION_MOVE

    private lateinit var mContext: Context
    private lateinit var mFragmentManager: FragmentManager
    lateinit var mLoadingDialog: LoadingDialog
    /**
     * Path of the folder currently on top, or empty when no folder is open. onBackPressed finishes
     * on empty, and the receiver ignores an empty path.
     */
    private var mParentPath = ""
    /**
     * Source paths to copy or move, taken from the "pathCollector" extra.
     */
    private var mPathList = ArrayList<String>()
    private lateinit var filter: IntentFilter
    private lateinit var mReceiver: BroadcastReceiver

    private lateinit var tvCancelFunction: TVCustom
    private lateinit var tvFunction: TVCustom
    private lateinit var layoutInternal: LinearLayout
    private lateinit var layoutSdCard: LinearLayout
    private lateinit var imCreateNewFolder: ImageView
    private lateinit var imGoParent: ImageView
    private lateinit var rvQuickFolder: RecyclerView
    private lateinit var mQuickFolderAdapter: QuickFolderAdapter
    /**
     * True when browsing started from internal storage and false from the SD card. It is passed to
     * getParentListFolder and lets folder creation skip the SD card access check.
     */
    private var deviceStorageGetting = false
    /**
     * Sort order handed to every DisplayFragment created by addNewFragment.
     */
    private var sortBy = Constants.SORT_BY_NAME

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        mFragmentManager = supportFragmentManager
        setContentView(R.layout.activity_target)

        mFunction = intent.getIntExtra("action", Constants.FUNCTION_MOVE)
        sortBy = intent.getIntExtra("sortBy", Constants.SORT_BY_NAME)
        mPathList = intent.getStringArrayListExtra("pathCollector")
        // The dialog cannot be cancelled by the user, so only onPostExecute dismisses it. Its
        // dismiss listener is therefore where the activity reports RESULT_OK and closes, after the
        // file work has ended.
        mLoadingDialog = LoadingDialog(mContext, mFunction)
        mLoadingDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mLoadingDialog.setCancelable(false)
        mLoadingDialog.setCanceledOnTouchOutside(false)
        mLoadingDialog.setOnDismissListener {
            setResult(Activity.RESULT_OK, Intent())
            finish()
        }

        initUI()
        declareUI()
        initAction()

        // The receiver is only built here; onResume registers it and onPause unregisters it.
        filter = IntentFilter(Constants.ACTION_GO_TO_PATH)
        mReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent!!.action == Constants.ACTION_GO_TO_PATH) {
                    // Set at once so the path is known before the fragment exists. The back-stack
                    // listener sets it again once the commit lands.
                    mParentPath = intent.getStringExtra("currentPath")
                    if (mParentPath != "") {
                        addNewFragment(mParentPath)
                    }
                }
            }
        }
    }

    private fun initUI() {
        tvCancelFunction = findViewById(R.id.tv_cancel_function)
        tvFunction = findViewById(R.id.tv_function)
        layoutInternal = findViewById(R.id.layout_internal)
        layoutSdCard = findViewById(R.id.layout_sd_card)
        imCreateNewFolder = findViewById(R.id.im_create_new_folder)
        imGoParent = findViewById(R.id.im_go_parent)
        rvQuickFolder = findViewById(R.id.rv_quick_folder)
    }

    private fun declareUI() {
        tvFunction.text = if (mFunction == Constants.FUNCTION_MOVE) {
            getString(R.string.move_to)
        } else {
            getString(R.string.copy_to)
        }

        // The SD card row needs a non-empty card name and API 21 or later, the same version gate
        // requestSdCardAccess uses for the document-tree picker.
        if (DiskStat.getSdCardName(mContext) != "" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            layoutSdCard.visibility = View.VISIBLE
        } else {
            layoutSdCard.visibility = View.GONE
        }

        // Reverse layout puts position 0 at the far end, which the back-stack listener scrolls to
        // after each change.
        rvQuickFolder.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, true)
        mQuickFolderAdapter = QuickFolderAdapter(mContext, ArrayList(), object : QuickFolderListener {
            override fun onFolderClicked(mFolderClicked: File) {
                // Pop fragments upwards until the clicked folder is the current one
                if (mParentPath != mFolderClicked.absolutePath) {
                    do {
                        // Each pass pops the entry named by the current path, inclusive, and steps
                        // mParentPath up one level. For example, at /a/b/c with /a clicked, it pops
                        // "/a/b/c", then "/a/b", and stops at /a. The pops are asynchronous, so the
                        // listener later settles mParentPath from the real top entry.
                        if (File(mParentPath).parentFile != null) {
                            mFragmentManager.popBackStack(mParentPath, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                            mParentPath = File(mParentPath).parentFile.absolutePath
                        }
                    } while (mParentPath != mFolderClicked.absolutePath)
                }
            }
        })
        rvQuickFolder.adapter = mQuickFolderAdapter
    }

    private fun initAction() {
        layoutInternal.setOnClickListener(this)
        layoutSdCard.setOnClickListener(this)
        tvFunction.setOnClickListener(this)
        tvCancelFunction.setOnClickListener(this)
        imCreateNewFolder.setOnClickListener(this)
        imGoParent.setOnClickListener(this)

        // Runs after every push or pop. With zero entries, confirming is shown disabled and the
        // path and breadcrumb are cleared. Otherwise the top entry's name, which is the path given
        // to addToBackStack, becomes the target folder.
        mFragmentManager.addOnBackStackChangedListener {
            if (mFragmentManager.backStackEntryCount == 0) {
                tvFunction.setTextColor(ContextCompat.getColor(mContext, R.color.colorButtonDisable))
                mParentPath = ""
                mQuickFolderAdapter.updateData(ArrayList())
            } else {
                tvFunction.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent))
                mParentPath = mFragmentManager.getBackStackEntryAt(mFragmentManager.backStackEntryCount - 1).name!!
                mQuickFolderAdapter.updateData(FileLoader.getParentListFolder(mContext, mParentPath, deviceStorageGetting))
                rvQuickFolder.smoothScrollToPosition(0)
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tv_cancel_function -> {
                finish()
            }

            R.id.tv_function -> {
                // Confirming does nothing until a folder is open, matching the disabled colour set
                // by the back-stack listener.
                if (mFragmentManager.backStackEntryCount != 0) {
                    object : AsyncTask<Void?, Void?, Void?>() {
                        var failed = false

                        override fun onPreExecute() {
                            super.onPreExecute()
                            mLoadingDialog.show()
                        }

                        override fun doInBackground(vararg params: Void?): Void? {
                            // Directories and files take different copy calls into mParentPath.
                            // Each item has its own try, so one failure is printed and noted and
                            // the rest still run.
                            if (mFunction == Constants.FUNCTION_COPY) {
                                mPathList.forEach {
                                    // Items already inside the target are skipped, as in the move
                                    // branch: copying one onto itself would empty it.
                                    if (File(it).parentFile.absolutePath == mParentPath) return@forEach
                                    try {
                                        if (File(it).isDirectory) {
                                            FileUtils.copyDirectory(mContext, File(it), File(mParentPath))
                                        } else {
                                            FileUtils.copyFile(mContext, File(it), File(mParentPath))
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        failed = true
                                    }
                                }
                            } else if (mFunction == Constants.FUNCTION_MOVE) {
                                mPathList.forEach {
                                    try {
                                        // Items already inside the target are skipped. For
                                        // example, /a/x.txt moved to /a is left alone.
                                        if (File(it).parentFile.absolutePath != mParentPath) {
                                            FileUtils.move(mContext, File(it), File(mParentPath))
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        failed = true
                                    }
                                }
                            }

                            return null
                        }

                        override fun onPostExecute(result: Void?) {
                            super.onPostExecute(result)
                            // Dismissing the dialog triggers its listener, which sets RESULT_OK
                            // and finishes the activity.
                            Utils.showToast(mContext, getString(if (failed) R.string.failed_or_partially else R.string.completed))
                            mLoadingDialog.dismiss()
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)

                }
            }
            R.id.layout_internal -> {
                // Opening internal storage marks this session as device storage, which lets later
                // folder creation skip the SD card check.
                mParentPath = Environment.getExternalStorageDirectory().absolutePath
                deviceStorageGetting = true
                addNewFragment(mParentPath)
            }

            R.id.layout_sd_card -> {
                // The SD card is browsed only after the stored access flag is set; otherwise the
                // grant flow starts.
                if (!PreferenceUtils.isAccessSdCard(mContext)) {
                    requestSdCardAccess()
                } else {
                    mParentPath = DiskStat.getSdCardName(mContext)
                    deviceStorageGetting = false
                    addNewFragment(mParentPath)
                }
            }

            R.id.im_go_parent -> {
                onBackPressed()
            }

            R.id.im_create_new_folder -> {
                // An empty back stack means no folder is open to create in.
                if (mFragmentManager.backStackEntryCount == 0) {
                    Utils.showToast(mContext, getString(R.string.cannot_create_new_folder_in_here))
                } else {
                    // Internal storage needs no grant, but SD card browsing requires the stored
                    // access flag.
                    if (deviceStorageGetting || PreferenceUtils.isAccessSdCard(mContext)) {
                        CreateNewFolderDialog(mContext, mParentPath, object : CreateFolderListener {
                            override fun onCreateClicked(mName: String) {
                                if (FileUtils.createNewFolder(mContext, mParentPath, mName)) {
                                    Utils.showToast(mContext, getString(R.string.create_new_folder_success))
                                    // Reloads the visible folder so the new folder appears without
                                    // pushing a fragment.
                                    updateTopFragment()
                                } else {
                                    Utils.showToast(mContext, getString(R.string.create_new_folder_failure))
                                }
                            }
                        }).apply {
                            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                            show()
                            window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        }
                    } else {
                        requestSdCardAccess()
                    }
                }
            }
        }
    }

    private fun updateTopFragment() {
        // The top back-stack name also serves as the fragment tag, because addNewFragment uses
        // mPath for both. This lets the name find the fragment to reload.
        val fragment = mFragmentManager.getBackStackEntryAt(mFragmentManager.backStackEntryCount - 1)
        val fragmentTag = fragment.name
        val mFragment = mFragmentManager.findFragmentByTag(fragmentTag) as DisplayFragment

        try {
            mFragment.reloadDataOnUI()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @SuppressLint("StaticFieldLeak")
    fun addNewFragment(mPath: String) {
        object : AsyncTask<Void?, Void?, DisplayFragment?>() {
            override fun doInBackground(vararg params: Void?): DisplayFragment? {
                return DisplayFragment().getInstance(mPath, sortBy)
            }

            override fun onPostExecute(result: DisplayFragment?) {
                super.onPostExecute(result)
                if (result != null) {
                    mFragmentManager.beginTransaction()
                            .add(R.id.layout_content, result, mPath)
                            .addToBackStack(mPath)
                            .commitAllowingStateLoss()
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * On API 21 and later, confirming the dialog opens the system folder-tree picker, and
     * onActivityResult handles its answer under RESULT_ACCESS_SD_CARD. Older versions only get a
     * toast.
     */
    private fun requestSdCardAccess() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AccessSdCardDialog(mContext, object : AccessSdCardListener {
                override fun onOkClicked() {
                    val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
                    startActivityForResult(intent, Constants.RESULT_ACCESS_SD_CARD)
                }

                override fun onCancelClicked() {

                }
            }).apply {
                window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                setCancelable(false)
                setCanceledOnTouchOutside(false)
                show()
            }
        } else {
            Utils.showToast(mContext, getString(R.string.os_not_support))
        }
    }

    override fun onBackPressed() {
        // While a folder is open, default back handling pops the top fragment. Once the last pop
        // empties the stack, the listener clears mParentPath, and the next back returns
        // RESULT_CANCELED.
        if (mParentPath != "") {
            super.onBackPressed()
        } else {
            setResult(Activity.RESULT_CANCELED, Intent())
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == Constants.RESULT_ACCESS_SD_CARD) {
            // A grant of the SD card's root, kept by keepSdCardGrant, marks access as granted in
            // preferences, which the SD card row and folder creation then read. Any other answer
            // leaves the flag unchanged.
            if (FileUtils.keepSdCardGrant(mContext, resultCode, data)) {
                PreferenceUtils.changeAccessSdCard(mContext, true)
                AccessSuccessDialog(mContext).apply {
                    window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    show()
                    window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onResume() {
        super.onResume()
        // Registered here and unregistered in onPause, so broadcasts only open folders while the
        // activity is in the foreground.
        registerReceiver(mReceiver, filter)
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(mReceiver)
    }
}
