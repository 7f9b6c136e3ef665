/*
 * Lets the user choose between list and grid display of files, starting from the choice read via
 * PreferenceUtils.isShowList. The two radio buttons act as one exclusive group in
 * onCheckedChanged. Checking one unchecks the other, reports the choice to the ViewInFormListener
 * and closes the dialog. Tapping a row checks its button, and the cancel text closes the dialog
 * without calling the listener. The dialog only reads the stored choice and writes nothing itself.
 */
package com.alrerel.explorer.manager.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton
import com.dravaren.sms.popupmessage.widgets.TVCustom
import com.alrerel.explorer.manager.R
import com.alrerel.explorer.manager.listeners.ViewInFormListener
import com.alrerel.explorer.manager.utils.PreferenceUtils

class ViewInFormDialog(context: Context, private val mListener: ViewInFormListener)
    : Dialog(context), CompoundButton.OnCheckedChangeListener {
    private lateinit var tv_cancel: TVCustom
    private lateinit var layout_list: LinearLayout
    private lateinit var rb_list: RadioButton
    private lateinit var layout_grid: LinearLayout
    private lateinit var rb_grid: RadioButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window!!.setWindowAnimations(R.style.DialogEnterStyle)
        setContentView(R.layout.dialog_layout)

        tv_cancel = findViewById(R.id.tv_cancel)
        layout_list = findViewById(R.id.layout_list)
        rb_list = findViewById(R.id.rb_list)
        layout_grid = findViewById(R.id.layout_grid)
        rb_grid = findViewById(R.id.rb_grid)

        // The initial state is set before the listeners are attached, so restoring it neither
        // calls the listener nor closes the dialog at once.
        if (PreferenceUtils.isShowList(context)) {
            rb_list.isChecked = true
            rb_grid.isChecked = false
        } else {
            rb_list.isChecked = false
            rb_grid.isChecked = true
        }

        rb_list.setOnCheckedChangeListener(this)
        rb_grid.setOnCheckedChangeListener(this)
        // Setting isChecked on a button that is already checked changes nothing, so tapping the
        // current choice's row fires no callback and the dialog stays open.
        layout_list.setOnClickListener { rb_list.isChecked = true }
        layout_grid.setOnClickListener { rb_grid.isChecked = true }

        tv_cancel.setOnClickListener { dismiss() }
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (buttonView!!.id) {
            R.id.rb_list -> {
                when (isChecked) {
                    true -> {
                        // Unchecking the other button calls this method again with isChecked
                        // false. That call takes the empty false branch, so each pick is reported
                        // only once.
                        rb_grid.isChecked = false
                        mListener.onListClicked()
                        dismiss()
                    }
                    false -> {
                    }
                }
            }

            R.id.rb_grid -> {
                when (isChecked) {
                    true -> {
                        rb_list.isChecked = false
                        mListener.onGridClicked()
                        dismiss()
                    }
                    false -> {
                    }
                }
            }
        }
    }
}
