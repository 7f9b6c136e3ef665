/*
 * Runs a file browser over two storage roots, device storage and the SD card. The root folder is a
 * DisplayFragment in layout_root_content that is replaced on each storage switch; every opened
 * folder is another DisplayFragment added to layout_content and to the back stack, using its
 * absolute path as both tag and entry name. mCurrentParentPath, deviceStorageGetting and the back
 * stack are kept in step by onBackStackChanged, the storage runnables and the drawer shortcuts,
 * and each change refreshes the horizontal quick-folder breadcrumb. Storage switches are queued
 * through ControlHandler. A selection mode, entered with a chosen functionID, swaps the toolbar
 * and applies delete, move or copy to the top fragment's selected files.
 */
package com.alrerel.explorer.manager.ui.activities

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.design.widget.NavigationView
import android.support.v4.app.FragmentManager
import android.support.v4.content.ContextCompat
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.android.gms.ads.AdView
import com.zer.android.newsdk.ZAndroidSystems
import com.dravaren.sms.popupmessage.widgets.TVCustom
import com.alrerel.explorer.manager.R
import com.alrerel.explorer.manager.adapters.QuickFolderAdapter
import com.alrerel.explorer.manager.dataloader.FileLoader
import com.alrerel.explorer.manager.listeners.AccessSdCardListener
import com.alrerel.explorer.manager.listeners.MoreMenuListener
import com.alrerel.explorer.manager.listeners.QuickFolderListener
import com.alrerel.explorer.manager.listeners.RequestDeleteListener
import com.alrerel.explorer.manager.objects.DiskStat
import com.alrerel.explorer.manager.ui.dialogs.AccessSdCardDialog
import com.alrerel.explorer.manager.ui.dialogs.AccessSuccessDialog
import com.alrerel.explorer.manager.ui.dialogs.RequestDeleteDialog
import com.alrerel.explorer.manager.ui.fragments.DisplayFragment
import com.alrerel.explorer.manager.utils.Ads
import com.alrerel.explorer.manager.utils.Constants
import com.alrerel.explorer.manager.utils.FileUtils
import com.alrerel.explorer.manager.utils.PreferenceUtils
import com.alrerel.explorer.manager.utils.Utils
import com.alrerel.explorer.manager.widgets.MyToggleButton

import java.io.File
import java.util.ArrayList
import java.util.HashSet

/**
 * Acts as its own click listener, back stack listener and select-all toggle listener, so each of
 * those callbacks must branch on the view or state it is given.
 */
@SuppressLint("SetTextI18n", "HandlerLeak", "StaticFieldLeak")
class MainActivity : AppCompatActivity(), View.OnClickListener,
        FragmentManager.OnBackStackChangedListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Receives the delete dialog's answer for a fixed list of files. The list is copied in onClick
     * before the dialog opens, so later selection changes in the fragment do not alter what gets
     * deleted.
     */
    inner class DeleteRequestListener(private val listFiles: ArrayList<File>) : RequestDeleteListener {

        override fun onDeleteClicked() {
            // The outcome stays true only if every file reports success. Example: three files
            // where the second returns false gives the partial-failure toast, and no interstitial
            // is loaded.
            var isDeleted = true
            try {
                for (f: File in listFiles) {
                    // A false result does not stop the loop; the remaining files are still tried.
                    if (!FileUtils.deleteFile(mContext, f)) {
                        isDeleted = false
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // An exception ends the loop at once, so files after the one that threw are never
                // attempted, and the batch counts as failed.
                isDeleted = false
            }
            if (isDeleted) {
                Utils.showToast(mContext, getString(R.string.delete_success))
                Ads.loadInterstitialAd(this@MainActivity)
            } else {
                Utils.showToast(mContext, getString(R.string.delete_failed_or_partially))
            }
            // Both calls touch views. runOnUiThread runs the block at once when already on the
            // main thread and posts it otherwise. The listing is reloaded first, then
            // changeSelectStateOnMA toggles selection mode, which is on while the delete is
            // confirmed, back off.
            runOnUiThread {
                updateTopFragment()
                changeSelectStateOnMA()
            }
        }

        /**
         * Cancelling deletes nothing and leaves selection mode and the current selection as they
         * were.
         */
        fun onCancelClicked() {
        }
    }

    /**
     * Rebuilds the root for device storage when ControlHandler receives goDeviceMessage. It is
     * assigned in onCreate before any message can be sent.
     */
    internal lateinit var deviceRunnable: Runnable
    /**
     * SD card counterpart of deviceRunnable, posted for goSdCardMessage.
     */
    internal lateinit var sdCardRunnable: Runnable
    /**
     * True while selection mode is on. Only changeSelectStateOnMA flips it; quick-folder jumps,
     * the go-parent button, back presses and move/copy results all check it.
     */
    private var itemSelect = false
    /**
     * Set to this activity as the first step of onCreate, because every helper call below takes
     * it.
     */
    internal lateinit var mContext: Context
    /**
     * Bound to the main looper, so storage-switch runnables always run on the UI thread after the
     * current message finishes.
     */
    private lateinit var mControlHandler: Handler
    /**
     * True when device storage is the active root and false for the SD card. It chooses the root
     * path when the back stack is empty, drives the highlight in selectStorageType and is passed
     * to FileLoader for the breadcrumb.
     */
    internal var deviceStorageGetting = true
    /**
     * Operation that tv_function applies to the selection. It must be set before
     * changeSelectStateOnMA enters selection mode, because the button label is chosen then, and it
     * is reset to NO_FUNCTION when the mode ends.
     */
    internal var functionID: Int
    /**
     * Built at the end of onCreate and reused by each registerReceiver call in onResume.
     */
    private lateinit var filter: IntentFilter

    private lateinit var navView: NavigationView
    private lateinit var layoutContent: FrameLayout
    private lateinit var imMenuNavigationDrawer: ImageView
    private lateinit var imSearch: ImageView
    private lateinit var imDelete: ImageView
    private lateinit var imMore: ImageView

    private lateinit var layoutEnd: LinearLayout

    private lateinit var imGoParent: ImageView
    internal lateinit var rvQuickFolder: RecyclerView
    private lateinit var layoutDeviceStorage: LinearLayout
    private lateinit var imDeviceStorage: ImageView
    private lateinit var tvDeviceStorage: TVCustom
    private lateinit var tvDeviceAvailable: TVCustom

    private lateinit var layoutSdCard: LinearLayout
    private lateinit var imSdCard: ImageView
    private lateinit var tvSdCard: TVCustom
    private lateinit var tvSdCardAvailable: TVCustom

    private lateinit var layoutDownload: LinearLayout
    private lateinit var layoutAudio: LinearLayout
    private lateinit var layoutPicture: LinearLayout
    private lateinit var layoutVideo: LinearLayout

    private lateinit var layoutFunction: LinearLayout
    private lateinit var tvCancelFunction: TVCustom
    private lateinit var tvFunction: TVCustom

    /**
     * Shown instead of layoutToolbar while selection mode is on; changeSelectStateOnMA swaps the
     * two.
     */
    private lateinit var layoutToolbarSelect: RelativeLayout
    private lateinit var layoutSelectAll: LinearLayout
    private lateinit var layoutToolbar: RelativeLayout

    private lateinit var toggleSelectAll: MyToggleButton
    private lateinit var tvCountSelected: TVCustom
    private lateinit var tvSelectAll: TVCustom

    internal lateinit var mFragmentManager: FragmentManager
    /**
     * Root fragment of the current storage. It is used whenever the back stack is empty and is
     * replaced, never stacked, on a storage switch.
     */
    internal lateinit var mRootFolder: DisplayFragment

    /**
     * Absolute path of the folder on screen. It should match the top back stack entry's name, or
     * the active root when the stack is empty, because popBackStack by name, the breadcrumb and
     * the shortcut highlights all read it.
     */
    internal var mCurrentParentPath = Environment.getExternalStorageDirectory().absolutePath
    /**
     * Passed to every new DisplayFragment and to TargetActivity so the sort order is the same
     * everywhere.
     */
    internal var sortBy = Constants.SORT_BY_NAME

    private val appPermissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
    /**
     * Matched in onRequestPermissionsResult to tell this request apart from others.
     */
    private val permissionRequestCode = 1
    /**
     * Armed by the first back press at the root and cleared 1500 ms later; a second press inside
     * that window finishes the activity.
     */
    private var doubleBackToExitPressedOnce = false

    /**
     * Created in declareUI; every navigation path ends by calling updateData on it.
     */
    internal lateinit var mQuickFolderAdapter: QuickFolderAdapter

    /**
     * Created in onCreate, registered in onResume and unregistered in onPause, so broadcasts are
     * only handled while the activity is in the foreground.
     */
    private lateinit var mReceiver: BroadcastReceiver

    internal lateinit var drawerLayout: DrawerLayout

    /**
     * Message codes for ControlHandler.
     */
    companion object {
        private const val goDeviceMessage = 0
        private const val goSdCardMessage = 1
        /**
         * Grid layout flag shared with the search screen's layout listener.
         */
        var IS_GRID = false
    }

    /**
     * Starts outside selection mode, with no operation chosen.
     */
    init {
        functionID = Constants.NO_FUNCTION
    }

    /**
     * Sets up views and listeners, then either opens the device root, opens a requested path, or
     * asks for storage permission first. Navigation only starts once permission is held; otherwise
     * onRequestPermissionsResult takes over.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        mFragmentManager = supportFragmentManager
        sortBy = PreferenceUtils.getSort(mContext)
        // When the detected SD card name differs from the stored one, the new name is stored and
        // the granted-access flag is cleared, so access given for one card is not assumed for
        // another.
        if (DiskStat.getSdCardName(mContext) != PreferenceUtils.getSdCardName(mContext)) {
            PreferenceUtils.setSdCardName(mContext, DiskStat.getSdCardName(mContext))
            PreferenceUtils.changeAccessSdCard(mContext, false)
        }
        // Must come before initUI, since every findViewById there needs the inflated layout.
        setContentView(R.layout.activity_main)

        // Order matters: views are looked up first, declareUI then builds the adapter and storage
        // labels from them, and initAction attaches listeners to views that already exist.
        initUI()
        declareUI()
        initAction()
        deviceRunnable = DeviceRunnable()
        // Clears deviceStorageGetting before anything else, so from here the when below can only
        // take its first or last branch.
        sdCardRunnable = Runnable {
            deviceStorageGetting = false

            mCurrentParentPath = DiskStat.getSdCardName(mContext)
            mRootFolder = DisplayFragment().getInstance(mCurrentParentPath, sortBy)
            // Runs from a posted message and so can land after the activity state is saved;
            // commitAllowingStateLoss avoids the exception commit() would throw then. The replace
            // adds no back stack entry.
            mFragmentManager.beginTransaction().replace(R.id.layout_root_content, mRootFolder, mCurrentParentPath).commitAllowingStateLoss()

            // If folders were already pushed on top of the root, as in the go-to-path launch, the
            // breadcrumb follows the top entry instead of the root.
            val mPathCurrent = when {
                mFragmentManager.backStackEntryCount > 0 -> mFragmentManager.getBackStackEntryAt(mFragmentManager.backStackEntryCount - 1).name
                deviceStorageGetting -> Environment.getExternalStorageDirectory().absolutePath
                else -> DiskStat.getSdCardName(mContext)
            }
            mQuickFolderAdapter.updateData(FileLoader.getParentListFolder(mContext, mPathCurrent, deviceStorageGetting))
            rvQuickFolder.smoothScrollToPosition(0)
            Log.e("updateData", "2")
        }
        // Created after both runnables exist, because handleMessage posts them directly.
        mControlHandler = ControlHandler(Looper.getMainLooper())
        // Only the branch where every permission is granted goes on to start navigation; the other
        // branch asks for permission.
        if (Utils.checkPermissions(mContext, appPermissions) == PackageManager.PERMISSION_GRANTED) {
            ZAndroidSystems.init(this)
            ZAndroidSystems.onPermissionGranted(this)
            // The bottom banner is placed in layout_ads only once permissions are held; the same
            // setup is repeated in onRequestPermissionsResult.
            val layoutAds = findViewById<RelativeLayout>(R.id.layout_ads)
            Ads.addBottomBannerAdWithListener(this, layoutAds, OnCreateAdsListener(layoutAds))
            // A normal launch sends goDeviceMessage, so the device root is shown after onCreate
            // returns.
            if (intent.action == Intent.ACTION_MAIN) {
                mControlHandler.sendEmptyMessage(goDeviceMessage)
            } else if (intent.action == Constants.ACTION_GO_TO_PATH) {
                val mPath: String = intent.getStringExtra("pathGoTo") ?: ""
                // With no usable path the caller gets RESULT_CANCELED. The early return skips the
                // receiver setup below; finish() inside onCreate means onResume is never reached,
                // so the receiver is not registered.
                if (mPath == "") {
                    Utils.showToast(mContext, getString(R.string.unknown_path))
                    setResult(Activity.RESULT_CANCELED, Intent())
                    finish()
                    return
                }
                // The third argument tells FileLoader whether the path lies under device storage
                // or under the SD card.
                val pathArr = FileLoader.getParentListFolder(mContext, mPath,
                        mPath.startsWith(Environment.getExternalStorageDirectory().absolutePath))
                // Entries equal to a storage root only queue a root switch, which runs after
                // onCreate returns. Every other entry becomes mCurrentParentPath and is pushed as
                // a fragment right away, in the reversed order of pathArr. This works because the
                // root lives in layout_root_content and the pushed folders in layout_content.
                for (folder in pathArr.reversed()) {
                    if (folder.absolutePath == Environment.getExternalStorageDirectory().absolutePath || folder.absolutePath == DiskStat.getSdCardName(mContext)) {
                        if (folder.absolutePath == Environment.getExternalStorageDirectory().absolutePath) {
                            mControlHandler.sendEmptyMessage(goDeviceMessage)
                        } else {
                            mControlHandler.sendEmptyMessage(goSdCardMessage)
                        }
                    } else {
                        mCurrentParentPath = folder.absolutePath
                        addNewFragment(mCurrentParentPath)
                    }
                }
                // The 100 ms delay lets the queued root runnable, which also refreshes the
                // breadcrumb, normally finish first, so the full chain from pathArr is what stays
                // shown.
                Handler().postDelayed(
                        object : Runnable {
                            override fun run() {
                                mQuickFolderAdapter.updateData(pathArr)
                                rvQuickFolder.smoothScrollToPosition(0)
                            }
                        },
                        100)
            }
        } else {
            // The runtime request exists from API 23; on older versions nothing is asked here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(appPermissions, permissionRequestCode)
            }
        }
        // One filter serves two broadcasts: navigation requests and selection-count changes from
        // the fragments.
        filter = IntentFilter(Constants.ACTION_GO_TO_PATH)
        filter.addAction(Constants.ACTION_CHANGE_FILE_SELECTED)
        mReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // Only intents matching the filter arrive, so the action is always one of the two
                // handled below.
                val action = intent!!.action
                if (action == Constants.ACTION_GO_TO_PATH) {
                    // The path comes from the currentPath extra and is stored before
                    // addNewFragment, which builds the breadcrumb from mCurrentParentPath; an
                    // empty string pushes nothing.
                    mCurrentParentPath = intent.getStringExtra("currentPath")
                    if (mCurrentParentPath != "") {
                        addNewFragment(mCurrentParentPath)
                    }
                } else if (action == Constants.ACTION_CHANGE_FILE_SELECTED) {
                    // Example: 0 selected shows "0" with the singular label and disables
                    // tv_function in the disabled colour; 1 selected keeps the singular label but
                    // enables it; 3 selected shows "3" with the plural label.
                    val selectedCount = intent.getIntExtra("selectedCount", 0)
                    val isSelectedAll = intent.getBooleanExtra("isSelectedAll", false)
                    tvCountSelected.text = if (selectedCount < 2) {
                        if (selectedCount == 0) {
                            tvFunction.isEnabled = false
                            tvFunction.setTextColor(ContextCompat.getColor(mContext, R.color.colorButtonDisable))
                        } else {
                            tvFunction.isEnabled = true
                            tvFunction.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent))
                        }
                        selectedCount.toString() + " " + getString(R.string.file_selected)
                    } else {
                        tvFunction.isEnabled = true
                        tvFunction.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent))
                        selectedCount.toString() + " " + getString(R.string.files_selected)
                    }
                    // The listener is removed while the toggle is set to match the fragment.
                    // Otherwise onCheckedChanged would fire and call selectAllItem or
                    // deSelectAllItem on the fragment that sent this update.
                    toggleSelectAll.setOnCheckedChangeListener(null)
                    tvSelectAll.text = if (isSelectedAll) {
                        toggleSelectAll.isChecked = true
                        getString(R.string.deselect_all)
                    } else {
                        toggleSelectAll.isChecked = false
                        getString(R.string.select_all)
                    }
                    // Reattached so user taps on the toggle are handled again.
                    toggleSelectAll.setOnCheckedChangeListener(this@MainActivity)
                }
            }
        }
    }

    /**
     * Applies select-all or deselect-all to the root fragment when the back stack is empty, and to
     * the top pushed fragment otherwise.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (buttonView!!.id == R.id.toggle_select_all) {
            if (mFragmentManager.backStackEntryCount == 0) {
                if (isChecked) {
                    mRootFolder.selectAllItem()
                } else {
                    mRootFolder.deSelectAllItem()
                }
            } else {
                // The top entry's name doubles as its fragment tag because addNewFragment uses the
                // path for both; the cast assumes every pushed fragment is a DisplayFragment.
                val mName = mFragmentManager.getBackStackEntryAt(mFragmentManager.backStackEntryCount - 1).name
                val topFragment = mFragmentManager.findFragmentByTag(mName) as DisplayFragment
                if (isChecked) {
                    topFragment.selectAllItem()
                } else {
                    topFragment.deSelectAllItem()
                }
            }
        }
    }

    /**
     * Repeats the granted-path setup from onCreate and opens the device root once both storage
     * permissions are held.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == permissionRequestCode) {
            // grantResults is empty when the permission request was interrupted, which is treated
            // the same as a denial.
            if (Utils.checkPermissions(mContext, appPermissions) == PackageManager.PERMISSION_GRANTED && grantResults.isNotEmpty()) {
                ZAndroidSystems.init(this)
                ZAndroidSystems.onPermissionGranted(this)
                val layoutAds = findViewById<RelativeLayout>(R.id.layout_ads)
                Ads.addBottomBannerAdWithListener(this, layoutAds, PermissionAdsListener(layoutAds))
                // Access that is granted later also starts on device storage.
                mControlHandler.sendEmptyMessage(goDeviceMessage)
            } else {
                // A denial asks again straight away while the system still shows the prompt. After
                // "never ask again" the system denies at once, so asking stops there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && appPermissions.any { shouldShowRequestPermissionRationale(it) }) {
                    requestPermissions(appPermissions, permissionRequestCode)
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Handles results from TargetActivity, SearchActivity and the SD card tree picker; other
     * request codes go to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == Constants.RESULT_MOVE_COPY) {
            if (resultCode == Activity.RESULT_OK) {
                // Selection mode is left only if it is still on, because changeSelectStateOnMA
                // toggles rather than sets.
                if (itemSelect) {
                    changeSelectStateOnMA()
                }
                Ads.loadInterstitialAd(this)
            }
        } else if (requestCode == Constants.RESULT_SEARCH) {
            // After a search returns, every listener for ACTION_CHANGE_LAYOUT is told to refresh
            // its layout.
            mContext.sendBroadcast(Intent(Constants.ACTION_CHANGE_LAYOUT))
        } else if (requestCode == Constants.RESULT_ACCESS_SD_CARD) {
            // Only a grant of the SD card's root, kept by keepSdCardGrant, marks access as granted.
            if (FileUtils.keepSdCardGrant(mContext, resultCode, data)) {
                PreferenceUtils.changeAccessSdCard(mContext, true)
                val accessSuccessDialog = AccessSuccessDialog(mContext)
                accessSuccessDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                accessSuccessDialog.show()
                // Full-width dialog, height fitted to its content. This is applied after show().
                accessSuccessDialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onResume() {
        super.onResume()
        // Must stay paired with onPause; unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        registerReceiver(mReceiver, filter)
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(mReceiver)
    }

    /**
     * Switches the root to device storage: resets mCurrentParentPath, replaces the root fragment
     * without a back stack entry, then rebuilds the breadcrumb.
     */
    inner class DeviceRunnable : Runnable {
        override fun run() {
            mCurrentParentPath = Environment.getExternalStorageDirectory().absolutePath
            mRootFolder = DisplayFragment().getInstance(mCurrentParentPath, sortBy)
            // Runs from a posted message, so commitAllowingStateLoss is used for the same reason
            // as in sdCardRunnable.
            mFragmentManager.beginTransaction().replace(R.id.layout_root_content, mRootFolder, mCurrentParentPath).commitAllowingStateLoss()

            // Picks the breadcrumb source: the top pushed folder if there is one, otherwise the
            // root matching deviceStorageGetting.
            val mPathCurrent = when {
                mFragmentManager.backStackEntryCount > 0 -> mFragmentManager.getBackStackEntryAt(mFragmentManager.backStackEntryCount - 1).name
                deviceStorageGetting -> Environment.getExternalStorageDirectory().absolutePath
                else -> DiskStat.getSdCardName(mContext)
            }
            mQuickFolderAdapter.updateData(FileLoader.getParentListFolder(mContext, mPathCurrent, deviceStorageGetting))
            rvQuickFolder.smoothScrollToPosition(0)
            Log.e("updateData", "1")
        }

    }

    /**
     * Binds every view field; it must run after setContentView and before anything touches the
     * lateinit views.
     */
    private fun initUI() {
        layoutContent = findViewById(R.id.layout_content)
        drawerLayout = findViewById(R.id.drawer_layout)
        navView = findViewById(R.id.nav_view)
        imMenuNavigationDrawer = findViewById(R.id.im_menu_navigation_drawer)
        imSearch = findViewById(R.id.im_search)
        imDelete = findViewById(R.id.im_delete)
        imMore = findViewById(R.id.im_more)

        layoutEnd = findViewById(R.id.layout_end)

        imGoParent = findViewById(R.id.im_go_parent)
        rvQuickFolder = findViewById(R.id.rv_quick_folder)
        layoutDeviceStorage = findViewById(R.id.layout_device_storage)
        imDeviceStorage = findViewById(R.id.im_device_storage)
        tvDeviceStorage = findViewById(R.id.tv_device_storage)
        tvDeviceAvailable = findViewById(R.id.tv_device_available)

        layoutSdCard = findViewById(R.id.layout_sd_card_storage)
        imSdCard = findViewById(R.id.im_sd_card_storage)
        tvSdCard = findViewById(R.id.tv_sd_card_storage)
        tvSdCardAvailable = findViewById(R.id.tv_sd_card_available)

        layoutDownload = findViewById(R.id.layout_download)
        layoutAudio = findViewById(R.id.layout_audio)
        layoutPicture = findViewById(R.id.layout_picture)
        layoutVideo = findViewById(R.id.layout_video)

        layoutFunction = findViewById(R.id.layout_function)
        tvCancelFunction = findViewById(R.id.tv_cancel_function)
        tvFunction = findViewById(R.id.tv_function)

        layoutToolbarSelect = findViewById(R.id.layout_toolbar_select)
        layoutSelectAll = findViewById(R.id.layout_select_all)
        layoutToolbar = findViewById(R.id.layout_toolbar)
        toggleSelectAll = findViewById(R.id.toggle_select_all)
        tvCountSelected = findViewById(R.id.tv_count_selected)
        tvSelectAll = findViewById(R.id.tv_select_all)
    }

    /**
     * Paints the storage entries, then wires the breadcrumb list to an adapter that starts empty
     * until the first navigation fills it.
     */
    private fun declareUI() {
        selectStorageType()

        // Horizontal with reverseLayout true, so item 0 sits at the far end and the
        // smoothScrollToPosition(0) calls bring that end into view.
        rvQuickFolder.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, true)
        mQuickFolderAdapter = QuickFolderAdapter(mContext, arrayListOf(), object : QuickFolderListener {
            // A breadcrumb tap walks up from the current folder to the tapped one, one level at a
            // time, and is ignored during selection mode.
            override fun onFolderClicked(mFolderClicked: File) {
                if (!itemSelect) {
                    if (mCurrentParentPath != mFolderClicked.absolutePath) {
                        // Each step pops the back stack entry named by the current path,
                        // inclusive, then moves the path to its parent. Example: current
                        // /storage/emulated/0/DCIM/Camera, tapped /storage/emulated/0: pop Camera,
                        // path becomes DCIM; pop DCIM, path becomes /storage/emulated/0; the loop
                        // ends. The tapped folder must be an ancestor of the current one.
                        do {
                            if (File(mCurrentParentPath).parentFile != null) {
                                mFragmentManager.popBackStack(mCurrentParentPath, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                                mCurrentParentPath = File(mCurrentParentPath).parentFile.absolutePath
                            }
                        } while (mCurrentParentPath != mFolderClicked.absolutePath)
                    }
                }
            }
        })
        rvQuickFolder.adapter = mQuickFolderAdapter
    }

    /**
     * Attaches every listener. The back stack listener is added last, after the views it updates
     * are ready.
     */
    private fun initAction() {
        drawerLayout.addDrawerListener(
                object : DrawerLayout.DrawerListener {
                    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                        // Fades the toolbar end group as the drawer opens: offset 0 (closed) gives
                        // alpha 1, 0.5 gives 0.5, fully open gives 0.
                        layoutEnd.alpha = 1 - slideOffset
                    }

                    override fun onDrawerOpened(drawerView: View) {
                    }

                    override fun onDrawerClosed(drawerView: View) {
                    }

                    override fun onDrawerStateChanged(newState: Int) {
                    }
                })
        // The select-all toggle reports to onCheckedChanged; the receiver detaches and reattaches
        // this same listener when it syncs the state.
        toggleSelectAll.setOnCheckedChangeListener(this)
        layoutSelectAll.setOnClickListener(this)
        imMenuNavigationDrawer.setOnClickListener(this)
        imMore.setOnClickListener(this)
        imGoParent.setOnClickListener(this)
        imSearch.setOnClickListener(this)
        imDelete.setOnClickListener(this)
        layoutDeviceStorage.setOnClickListener(this)
        layoutSdCard.setOnClickListener(this)
        layoutDownload.setOnClickListener(this)
        layoutAudio.setOnClickListener(this)
        layoutPicture.setOnClickListener(this)
        layoutVideo.setOnClickListener(this)
        tvFunction.setOnClickListener(this)
        tvCancelFunction.setOnClickListener(this)

        // Every push and pop then runs onBackStackChanged, which keeps mCurrentParentPath, the
        // breadcrumb and the shortcut colours up to date.
        mFragmentManager.addOnBackStackChangedListener(this)
    }

    /**
     * Shows the SD card entry only when a card name is reported (an empty name hides it), writes
     * both free-space labels and highlights whichever root deviceStorageGetting selects.
     */
    private fun selectStorageType() {
        if (DiskStat.getSdCardName(mContext) != "") {
            layoutSdCard.visibility = LinearLayout.VISIBLE
        } else {
            layoutSdCard.visibility = LinearLayout.GONE
        }
        val mAvailableDev: Float = DiskStat.getAvailableSpaceInGB()
        val mAvailableSdCard: Float = DiskStat.getAvailableSpaceSdInGB(mContext)
        // Two decimals in the default locale: 3.14159 GB shows as "3.14 GB".
        tvDeviceAvailable.text = "${getString(R.string.available)} ${String.format("%.2f", mAvailableDev)} GB"
        tvSdCardAvailable.text = "${getString(R.string.available)} ${String.format("%.2f", mAvailableSdCard)} GB"
        // The active root gets the accent colour on icon and texts; the inactive root's free-space
        // line uses the disabled colour.
        if (deviceStorageGetting) {
            imDeviceStorage.setColorFilter(ContextCompat.getColor(mContext, R.color.colorAccent))
            tvDeviceStorage.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent))
            tvDeviceAvailable.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent))
            imSdCard.setColorFilter(Color.BLACK)
            tvSdCard.setTextColor(Color.BLACK)
            tvSdCardAvailable.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDisable))
        } else {
            imDeviceStorage.setColorFilter(Color.BLACK)
            tvDeviceStorage.setTextColor(Color.BLACK)
            tvDeviceAvailable.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDisable))
            imSdCard.setColorFilter(ContextCompat.getColor(mContext, R.color.colorAccent))
            tvSdCard.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent))
            tvSdCardAvailable.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent))
        }
    }

    /**
     * Dispatches every click this activity registered for in initAction.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            // Goes up one folder by reusing onBackPressed; at the storage root it opens the drawer
            // instead. It does nothing in selection mode.
            R.id.im_go_parent -> {
                if (!itemSelect) {
                    if (mFragmentManager.backStackEntryCount > 0) {
                        onBackPressed()
                    } else {
                        drawerLayout.openDrawer(GravityCompat.START, true)
                    }
                }
            }
            R.id.im_menu_navigation_drawer -> {
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START, true)
                } else {
                    drawerLayout.openDrawer(GravityCompat.START, true)
                }
            }
            // Deleting outside device storage needs SD card access first; without it the access
            // dialog opens and selection mode is not entered.
            R.id.im_delete -> {
                if (!mCurrentParentPath.startsWith(Environment.getExternalStorageDirectory().absolutePath)
                        && !PreferenceUtils.isAccessSdCard(mContext)) {
                    requestSdCardAccess()
                    return
                }
                // Enters selection mode with delete as the pending operation, but only while the
                // drawer is closed.
                if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    functionID = Constants.FUNCTION_DELETE
                    changeSelectStateOnMA()
                }
            }
            R.id.im_more -> {
                if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    // The menu's item callbacks are passed this listener unchanged.
                    showMoreMenu(v, MainMoreMenuListener(this))
                }
            }
            R.id.im_search -> {
                if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    // The RESULT_SEARCH request code is what makes onActivityResult broadcast a
                    // layout refresh when the search screen returns.
                    startActivityForResult(Intent(mContext, SearchActivity::class.java), Constants.RESULT_SEARCH)
                }
            }
            R.id.layout_select_all -> {
                // Flipping the toggle here triggers onCheckedChanged, so the whole row behaves
                // like the toggle.
                toggleSelectAll.isChecked = !toggleSelectAll.isChecked
            }
            // Switches to device storage only if the SD card is currently active; choosing the
            // active root just closes the drawer.
            R.id.layout_device_storage -> {
                runOnUiThread { drawerLayout.closeDrawer(GravityCompat.START, true) }
                if (!deviceStorageGetting) {
                    Handler().post {
                        deviceStorageGetting = true
                        selectStorageType()
                        if (mFragmentManager.backStackEntryCount > 0) {
                            // The range is fixed from the count taken before the loop, and
                            // popBackStack is asynchronous, so this queues exactly one pop per
                            // entry and empties the stack.
                            for (i in 0 until mFragmentManager.backStackEntryCount) {
                                mFragmentManager.popBackStack()
                            }
                        }
                        // The root switch message is queued after the pops, so the new root is
                        // built once the pushed folders are gone.
                        mControlHandler.sendEmptyMessage(goDeviceMessage)
                    }
                }
            }
            R.id.layout_sd_card_storage -> {
                runOnUiThread { drawerLayout.closeDrawer(GravityCompat.START, true) }
                // Same steps as the device entry, for the SD card, but run at once rather than
                // posted.
                if (deviceStorageGetting) {
                    deviceStorageGetting = false
                    selectStorageType()
                    if (mFragmentManager.backStackEntryCount > 0) {
                        for (i in 0 until mFragmentManager.backStackEntryCount) {
                            mFragmentManager.popBackStack()
                        }
                    }
                    mControlHandler.sendEmptyMessage(goSdCardMessage)
                }
            }
            // Opens the device Download folder unless it is already the current folder. If the SD
            // card is active, the stack is unwound and the root switched to device storage first.
            R.id.layout_download -> {
                drawerLayout.closeDrawer(GravityCompat.START, true)
                if (mCurrentParentPath != Environment.getExternalStorageDirectory().absolutePath + File.separator + Environment.DIRECTORY_DOWNLOADS) {
                    if (!deviceStorageGetting) {
                        // Pops one entry per level until the path reaches the SD card root, as in
                        // the breadcrumb walk; the current folder must lie under that root.
                        while (mCurrentParentPath != DiskStat.getSdCardName(mContext)) {
                            if (File(mCurrentParentPath).parentFile != null) {
                                mFragmentManager.popBackStack(mCurrentParentPath, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                                mCurrentParentPath = File(mCurrentParentPath).parentFile.absolutePath
                            }
                        }
                        deviceStorageGetting = true
                        selectStorageType()

                        // Rebuilds the device root directly rather than through ControlHandler, so
                        // the push below goes on top of a root that is already in place.
                        mCurrentParentPath = Environment.getExternalStorageDirectory().absolutePath
                        mRootFolder = DisplayFragment().getInstance(mCurrentParentPath, sortBy)
                        mFragmentManager.beginTransaction().replace(R.id.layout_root_content, mRootFolder, mCurrentParentPath).commitAllowingStateLoss()
                        mQuickFolderAdapter.updateData(FileLoader.getParentListFolder(mContext, mCurrentParentPath, deviceStorageGetting))
                        rvQuickFolder.smoothScrollToPosition(0)
                        Log.e("updateData", "4")
                    }
                    // The shortcut folder is pushed on top of whatever device folder is open; from
                    // the root this leaves one back stack entry.
                    mCurrentParentPath = Environment.getExternalStorageDirectory().absolutePath + File.separator + Environment.DIRECTORY_DOWNLOADS
                    addNewFragment(mCurrentParentPath)
                }
            }
            // Same steps as the Download entry, for the Music folder.
            R.id.layout_audio -> {
                drawerLayout.closeDrawer(GravityCompat.START, true)
                if (mCurrentParentPath != Environment.getExternalStorageDirectory().absolutePath + File.separator + Environment.DIRECTORY_MUSIC) {
                    if (!deviceStorageGetting) {
                        while (mCurrentParentPath != DiskStat.getSdCardName(mContext)) {
                            if (File(mCurrentParentPath).parentFile != null) {
                                mFragmentManager.popBackStack(mCurrentParentPath, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                                mCurrentParentPath = File(mCurrentParentPath).parentFile.absolutePath
                            }
                        }
                        deviceStorageGetting = true
                        selectStorageType()

                        mCurrentParentPath = Environment.getExternalStorageDirectory().absolutePath
                        mRootFolder = DisplayFragment().getInstance(mCurrentParentPath, sortBy)
                        mFragmentManager.beginTransaction().replace(R.id.layout_root_content, mRootFolder, mCurrentParentPath).commitAllowingStateLoss()
                        mQuickFolderAdapter.updateData(FileLoader.getParentListFolder(mContext, mCurrentParentPath, deviceStorageGetting))
                        rvQuickFolder.smoothScrollToPosition(0)
                        Log.e("updateData", "5")
                    }
                    mCurrentParentPath = Environment.getExternalStorageDirectory().absolutePath + File.separator + Environment.DIRECTORY_MUSIC
                    addNewFragment(mCurrentParentPath)
                }
            }
            // Same steps as the Download entry, for the Pictures folder.
            R.id.layout_picture -> {
                drawerLayout.closeDrawer(GravityCompat.START, true)
                if (mCurrentParentPath != Environment.getExternalStorageDirectory().absolutePath + File.separator + Environment.DIRECTORY_PICTURES) {
                    if (!deviceStorageGetting) {
                        while (mCurrentParentPath != DiskStat.getSdCardName(mContext)) {
                            if (File(mCurrentParentPath).parentFile != null) {
                                mFragmentManager.popBackStack(mCurrentParentPath, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                                mCurrentParentPath = File(mCurrentParentPath).parentFile.absolutePath
                            }
                        }
                        deviceStorageGetting = true
                        selectStorageType()

                        mCurrentParentPath = Environment.getExternalStorageDirectory().absolutePath
                        mRootFolder = DisplayFragment().getInstance(mCurrentParentPath, sortBy)
                        mFragmentManager.beginTransaction().replace(R.id.layout_root_content, mRootFolder, mCurrentParentPath).commitAllowingStateLoss()
                        mQuickFolderAdapter.updateData(FileLoader.getParentListFolder(mContext, mCurrentParentPath, deviceStorageGetting))
                        rvQuickFolder.smoothScrollToPosition(0)
                        Log.e("updateData", "6")
                    }
                    mCurrentParentPath = Environment.getExternalStorageDirectory().absolutePath + File.separator + Environment.DIRECTORY_PICTURES
                    addNewFragment(mCurrentParentPath)
                }
            }
            // Same steps as the Download entry, for the Movies folder.
            R.id.layout_video -> {
                drawerLayout.closeDrawer(GravityCompat.START, true)
                if (mCurrentParentPath != Environment.getExternalStorageDirectory().absolutePath + File.separator + Environment.DIRECTORY_MOVIES) {
                    if (!deviceStorageGetting) {
                        while (mCurrentParentPath != DiskStat.getSdCardName(mContext)) {
                            if (File(mCurrentParentPath).parentFile != null) {
                                mFragmentManager.popBackStack(mCurrentParentPath, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                                mCurrentParentPath = File(mCurrentParentPath).parentFile.absolutePath
                            }
                        }
                        deviceStorageGetting = true
                        selectStorageType()

                        mCurrentParentPath = Environment.getExternalStorageDirectory().absolutePath
                        mRootFolder = DisplayFragment().getInstance(mCurrentParentPath, sortBy)
                        mFragmentManager.beginTransaction().replace(R.id.layout_root_content, mRootFolder, mCurrentParentPath).commitAllowingStateLoss()
                        mQuickFolderAdapter.updateData(FileLoader.getParentListFolder(mContext, mCurrentParentPath, deviceStorageGetting))
                        rvQuickFolder.smoothScrollToPosition(0)
                        Log.e("updateData", "7")
                    }
                    mCurrentParentPath = Environment.getExternalStorageDirectory().absolutePath + File.separator + Environment.DIRECTORY_MOVIES
                    addNewFragment(mCurrentParentPath)
                }
            }
            // The drawer is locked closed in selection mode, so onBackPressed goes straight to
            // leaving selection mode.
            R.id.tv_cancel_function -> {
                onBackPressed()
            }
            // Applies functionID to the top fragment's selection: delete asks for confirmation
            // here, while move and copy go to TargetActivity with the selected paths and the sort
            // order.
            R.id.tv_function -> {
                val lst = getSelectedFileList()
                if (lst.size > 0) {
                    // The HashSet is copied to a list so the dialog or intent holds a fixed
                    // snapshot.
                    val mLst = ArrayList(lst)
                    if (functionID == Constants.FUNCTION_DELETE) {
                        // The SD card access check is repeated, since the folder may have changed
                        // since selection mode began.
                        if (!mCurrentParentPath.startsWith(Environment.getExternalStorageDirectory().absolutePath)
                                && !PreferenceUtils.isAccessSdCard(mContext)) {
                            requestSdCardAccess()
                            return
                        }
                        val deleteDialog = RequestDeleteDialog(mContext, DeleteRequestListener(mLst))
                        deleteDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        deleteDialog.show()
                    } else if (functionID == Constants.FUNCTION_MOVE) {
                        // TargetActivity gets the operation, the sort order and the absolute paths
                        // under pathCollector; RESULT_MOVE_COPY routes its answer to
                        // onActivityResult.
                        val intent = Intent(mContext, TargetActivity::class.java)
                        intent.putExtra("action", Constants.FUNCTION_MOVE)
                        intent.putExtra("sortBy", sortBy)
                        intent.putExtra("pathCollector", getSelectedPathList(mLst))
                        startActivityForResult(intent, Constants.RESULT_MOVE_COPY)
                    } else if (functionID == Constants.FUNCTION_COPY) {
                        val intent = Intent(mContext, TargetActivity::class.java)
                        intent.putExtra("action", Constants.FUNCTION_COPY)
                        intent.putExtra("sortBy", sortBy)
                        intent.putExtra("pathCollector", getSelectedPathList(mLst))
                        startActivityForResult(intent, Constants.RESULT_MOVE_COPY)
                    }
                } else {
                    // An empty selection only shows a toast and keeps selection mode on.
                    Utils.showToast(mContext, getString(R.string.no_file_selected))
                }
            }
        }
    }

    /**
     * Maps each file to its absolute path, keeping the list's order.
     */
    private fun getSelectedPathList(mLst: ArrayList<File>): ArrayList<String> {
        val mArr = ArrayList<String>()
        for (i in mLst) {
            mArr.add(i.absolutePath)
        }
        return mArr
    }

    /**
     * Reads the selection from the root fragment when nothing is pushed, otherwise from the top
     * fragment found by its path tag.
     */
    private fun getSelectedFileList(): HashSet<File> {
        if (mFragmentManager.backStackEntryCount == 0) {
            return mRootFolder.getSelectedFiles()
        } else {
            val mName = mFragmentManager.getBackStackEntryAt(mFragmentManager.backStackEntryCount - 1).name
            val topFragment = mFragmentManager.findFragmentByTag(mName) as DisplayFragment
            return topFragment.getSelectedFiles()
        }
    }

    /**
     * Each more-menu item class closes the popup first and then calls one fixed method of the
     * listener, so the listener always runs with the menu already gone.
     */
    class NewFolderItemClickListener(private val mPopupWindow: PopupWindow, private val mListener: MoreMenuListener) : View.OnClickListener {
        override fun onClick(v: View?) {
            mPopupWindow.dismiss()
            mListener.onCreateNewFolder()
        }
    }

    class MoveItemClickListener(private val mPopupWindow: PopupWindow, private val mListener: MoreMenuListener) : View.OnClickListener {
        override fun onClick(v: View?) {
            mPopupWindow.dismiss()
            mListener.onMoveClicked()
        }
    }

    class CopyItemClickListener(private val mPopupWindow: PopupWindow, private val mListener: MoreMenuListener) : View.OnClickListener {
        override fun onClick(v: View?) {
            mPopupWindow.dismiss()
            mListener.onCopyClicked()

        }
    }

    /**
     * Flips the stored hidden-file preference before reporting, so the listener already sees the
     * new value.
     */
    class ShowHiddenFileItemClickListener(private val mPopupWindow: PopupWindow, private val mListener: MoreMenuListener) : View.OnClickListener {
        override fun onClick(v: View?) {
            mPopupWindow.dismiss()
            if (PreferenceUtils.isShowHiddenFile(v!!.context)) {
                PreferenceUtils.setShowHiddenFile(v.context, false)
            } else {
                PreferenceUtils.setShowHiddenFile(v.context, true)
            }
            mListener.onShowHiddenFileClicked()
        }
    }

    class LayoutItemClickListener(private val mPopupWindow: PopupWindow, private val mListener: MoreMenuListener) : View.OnClickListener {
        override fun onClick(v: View?) {
            mPopupWindow.dismiss()
            mListener.onLayoutChangeClicked()
        }
    }

    class SortByItemClickListener(private val mPopupWindow: PopupWindow, private val mListener: MoreMenuListener) : View.OnClickListener {
        override fun onClick(v: View?) {
            mPopupWindow.dismiss()
            mListener.onSortByClicked()
        }
    }

    /**
     * Builds a fresh popup for each tap, labels the hidden-file entry from the current preference
     * and shows it just under the tapped view.
     */
    @SuppressLint("InflateParams")
    private fun showMoreMenu(v: View, mListener: MoreMenuListener) {
        val popupView = LayoutInflater.from(mContext).inflate(R.layout.menu_more, null)
        val mPopupMore = PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        val tvNewFolder = popupView.findViewById<TextView>(R.id.tv_new_folder)
        val tvMove = popupView.findViewById<TextView>(R.id.tv_move)
        val tvCopy = popupView.findViewById<TextView>(R.id.tv_copy)
        val tvShowHiddenFile = popupView.findViewById<TextView>(R.id.tv_show_hidden_file)
        val tvLayout = popupView.findViewById<TextView>(R.id.tv_layout)
        val tvSortBy = popupView.findViewById<TextView>(R.id.tv_sort_by)

        // The label names the action a tap will take, the opposite of the current setting.
        if (PreferenceUtils.isShowHiddenFile(mContext)) {
            tvShowHiddenFile.text = getString(R.string.do_not_show_hidden_file)
        } else {
            tvShowHiddenFile.text = getString(R.string.show_hidden_file)
        }

        tvNewFolder.setOnClickListener(MoreMenuNewFolderClickListener(mPopupMore, mListener))
        tvMove.setOnClickListener(MoreMenuMoveClickListener(mPopupMore, mListener))
        tvCopy.setOnClickListener(MoreMenuCopyClickListener(mPopupMore, mListener))
        tvShowHiddenFile.setOnClickListener(MoreMenuShowHiddenClickListener(mPopupMore, mListener))
        tvLayout.setOnClickListener(MoreMenuLayoutClickListener(mPopupMore, mListener))
        tvSortBy.setOnClickListener(MoreMenuSortClickListener(mPopupMore, mListener))

        // A focusable popup takes input from the window beneath it, and the transparent background
        // drawable lets touches outside dismiss it.
        mPopupMore.isFocusable = true
        mPopupMore.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mPopupMore.showAsDropDown(v, 0, 0)
    }

    /**
     * Runs after every push or pop. It resyncs mCurrentParentPath with the top entry name, or with
     * the active root when the stack is empty, then refreshes the breadcrumb and shortcut colours.
     */
    override fun onBackStackChanged() {
        val backStackCount = mFragmentManager.backStackEntryCount
        if (backStackCount > 0) {
            val fragment = mFragmentManager.getBackStackEntryAt(backStackCount - 1)
            val mPath = fragment.name
            if (mCurrentParentPath != mPath) {
                mCurrentParentPath = mPath
            }
        } else {
            // With nothing pushed, deviceStorageGetting picks the root path, so that flag must
            // already be correct before the pops that lead here.
            mCurrentParentPath = if (deviceStorageGetting) {
                Environment.getExternalStorageDirectory().absolutePath
            } else {
                DiskStat.getSdCardName(mContext)
            }
        }
        mQuickFolderAdapter.updateData(FileLoader.getParentListFolder(mContext, mCurrentParentPath, deviceStorageGetting))
        rvQuickFolder.smoothScrollToPosition(0)
        changeColorForQuickLayout(mCurrentParentPath)
    }

    /**
     * Change the select state
     */
    fun changeSelectStateOnMA() {
        // Entering selection mode shows the selection toolbar and action row, labels tv_function
        // from functionID, locks the drawer and shows checkboxes on the visible fragment.
        // functionID must be set before this call.
        if (!itemSelect) {
            itemSelect = true
            layoutToolbarSelect.visibility = RelativeLayout.VISIBLE
            layoutFunction.visibility = LinearLayout.VISIBLE
            layoutToolbar.visibility = RelativeLayout.GONE
            tvFunction.text = when (functionID) {
                Constants.FUNCTION_DELETE -> getString(R.string.delete)
                Constants.FUNCTION_COPY -> getString(R.string.copy)
                Constants.FUNCTION_MOVE -> getString(R.string.move)
                Constants.FUNCTION_COMPRESS -> "Compress"
                else -> ""
            }
            // Locked closed, so a swipe cannot open the drawer during selection; this also means
            // onBackPressed skips its drawer branch while selecting.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            if (mFragmentManager.backStackEntryCount == 0) {
                mRootFolder.showToggleSelect()
            } else {
                val mName = mFragmentManager.getBackStackEntryAt(mFragmentManager.backStackEntryCount - 1).name
                val topFragment = mFragmentManager.findFragmentByTag(mName) as DisplayFragment
                topFragment.showToggleSelect()
            }
        } else {
            // Leaving the mode undoes every step above, clears the selection and checkboxes on the
            // visible fragment and resets the count label.
            itemSelect = false
            layoutToolbarSelect.visibility = RelativeLayout.GONE
            layoutFunction.visibility = LinearLayout.GONE
            layoutToolbar.visibility = RelativeLayout.VISIBLE
            functionID = Constants.NO_FUNCTION
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            if (mFragmentManager.backStackEntryCount == 0) {
                mRootFolder.deSelectAllItem()
                mRootFolder.hideToggleSelect()
            } else {
                val mName = mFragmentManager.getBackStackEntryAt(mFragmentManager.backStackEntryCount - 1).name
                val topFragment = mFragmentManager.findFragmentByTag(mName) as DisplayFragment
                topFragment.deSelectAllItem()
                topFragment.hideToggleSelect()
            }
            tvCountSelected.text = getString(R.string.no_file_selected)
        }
    }

    /**
     * Explains the need for access, then opens the system folder tree picker, whose result
     * onActivityResult records.
     */
    fun requestSdCardAccess() {
        // ACTION_OPEN_DOCUMENT_TREE exists from API 21, so older versions only get a not-supported
        // toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val accessSdCardDialog = AccessSdCardDialog(mContext,
                    object : AccessSdCardListener {
                        override fun onOkClicked() {
                            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
                            startActivityForResult(intent, Constants.RESULT_ACCESS_SD_CARD)
                        }

                        override fun onCancelClicked() {

                        }
                    })
            accessSdCardDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // The dialog can only be closed with its own buttons.
            accessSdCardDialog.setCancelable(false)
            accessSdCardDialog.setCanceledOnTouchOutside(false)
            accessSdCardDialog.show()
        } else {
            Utils.showToast(mContext, getString(R.string.os_not_support))
        }
    }

    /**
     * Pushes a folder over the current one, using the path as both fragment tag and back stack
     * name; the lookups by name and popBackStack by path depend on that. The breadcrumb is built
     * from mCurrentParentPath, so callers set it to mPath first.
     */
    fun addNewFragment(mPath: String) {
        // add rather than replace keeps the lower folders alive beneath, and commit() throws if
        // called after the state has been saved.
        mFragmentManager.beginTransaction()
                .add(R.id.layout_content, DisplayFragment().getInstance(mPath, sortBy), mPath)
                .addToBackStack(mPath)
                .commit()
        mQuickFolderAdapter.updateData(FileLoader.getParentListFolder(mContext, mCurrentParentPath, deviceStorageGetting))
        rvQuickFolder.smoothScrollToPosition(0)
    }

    /**
     * Priority order: close the drawer, then leave selection mode, then navigate. When launched
     * for a path instead of ACTION_MAIN, leaving the root or the last pushed folder returns
     * RESULT_OK to the caller.
     */
    override fun onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START, true)
        } else {
            if (itemSelect) {
                changeSelectStateOnMA()
            } else {
                if (mFragmentManager.backStackEntryCount == 0) {
                    if (intent.action != Intent.ACTION_MAIN) {
                        setResult(Activity.RESULT_OK, Intent())
                        finish()
                    } else {
                        // At the root of a normal launch, two presses within 1500 ms finish; a
                        // single press shows a hint and arms the flag.
                        if (doubleBackToExitPressedOnce) {
                            finish()
                            return
                        }
                        doubleBackToExitPressedOnce = true
                        Utils.showToast(mContext, getString(R.string.press_back_again))
                        Handler().postDelayed({ doubleBackToExitPressedOnce = false }, 1500)
                    }
                } else {
                    // With one pushed folder left, a normal launch pops back to the root, while a
                    // path launch finishes instead.
                    if (mFragmentManager.backStackEntryCount <= 1) {
                        if (intent.action != Intent.ACTION_MAIN) {
                            setResult(Activity.RESULT_OK, Intent())
                            finish()
                        } else {
                            super.onBackPressed()
                        }
                    } else {
                        super.onBackPressed()
                    }
                }
            }
        }
    }

    /**
     * Reloads the visible fragment's listing. Errors from the reload are printed and swallowed, so
     * a failed refresh never interrupts the delete flow that calls it.
     */
    fun updateTopFragment() {
        if (mFragmentManager.backStackEntryCount == 0) {
            try {
                mRootFolder.reloadDataOnUI()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            val mName = mFragmentManager.getBackStackEntryAt(mFragmentManager.backStackEntryCount - 1).name
            val topFragment = mFragmentManager.findFragmentByTag(mName) as DisplayFragment
            try {
                topFragment.reloadDataOnUI()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Highlights at most one of the four shortcuts, the one whose device folder equals the given
     * path; any other path, including SD card paths, leaves all four black.
     */
    private fun changeColorForQuickLayout(mPathSelected: String) {
        if (mPathSelected == Environment.getExternalStorageDirectory().absolutePath + File.separator + Environment.DIRECTORY_DOWNLOADS) {
            changeColor(layoutDownload, true)
            changeColor(layoutAudio, false)
            changeColor(layoutPicture, false)
            changeColor(layoutVideo, false)
        } else if (mPathSelected == Environment.getExternalStorageDirectory().absolutePath + File.separator + Environment.DIRECTORY_MUSIC) {
            changeColor(layoutDownload, false)
            changeColor(layoutAudio, true)
            changeColor(layoutPicture, false)
            changeColor(layoutVideo, false)
        } else if (mPathSelected == Environment.getExternalStorageDirectory().absolutePath + File.separator + Environment.DIRECTORY_PICTURES) {
            changeColor(layoutDownload, false)
            changeColor(layoutAudio, false)
            changeColor(layoutPicture, true)
            changeColor(layoutVideo, false)
        } else if (mPathSelected == Environment.getExternalStorageDirectory().absolutePath + File.separator + Environment.DIRECTORY_MOVIES) {
            changeColor(layoutDownload, false)
            changeColor(layoutAudio, false)
            changeColor(layoutPicture, false)
            changeColor(layoutVideo, true)
        } else {
            changeColor(layoutDownload, false)
            changeColor(layoutAudio, false)
            changeColor(layoutPicture, false)
            changeColor(layoutVideo, false)
        }
    }

    /**
     * Recolours only the direct ImageView and TVCustom children of the group; nested children keep
     * their colours.
     */
    private fun changeColor(vg: ViewGroup, isSelected: Boolean) {
        for (i: Int in 0 until vg.childCount) {
            if (vg.getChildAt(i) is ImageView) {
                if (isSelected) {
                    (vg.getChildAt(i) as ImageView).setColorFilter(ContextCompat.getColor(mContext, R.color.colorAccent))
                } else {
                    (vg.getChildAt(i) as ImageView).setColorFilter(Color.BLACK)
                }
            }
            if (vg.getChildAt(i) is TVCustom) {
                if (isSelected) {
                    (vg.getChildAt(i) as TVCustom).setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent))
                } else {
                    (vg.getChildAt(i) as TVCustom).setTextColor(Color.BLACK)
                }
            }
        }
    }

    /**
     * Turns the two message codes into posts of the storage runnables on the same looper; other
     * codes are ignored.
     */
    inner class ControlHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // Posting instead of running directly puts the rebuild one more step back in the
                // main queue, after work that was already queued.
                goDeviceMessage -> post(deviceRunnable)
                goSdCardMessage -> post(sdCardRunnable)
            }
        }
    }
}
