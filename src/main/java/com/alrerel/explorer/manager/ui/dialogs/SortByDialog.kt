/*
 * A title-less dialog of four radio buttons for choosing the sort order: name, size, date modified
 * or type. On creation it reads the stored sort from PreferenceUtils, checks the matching button,
 * and then wires each button and its surrounding row to one shared change handler. Choosing a
 * different option unchecks the other three, closes the dialog and calls the matching
 * SortByListener method. The dialog does not save the choice itself, and cancel closes it without
 * calling the listener.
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
import com.alrerel.explorer.manager.listeners.SortByListener
import com.alrerel.explorer.manager.utils.Constants
import com.alrerel.explorer.manager.utils.PreferenceUtils

/**
 * The sortType given here is overwritten in onCreate by the stored preference, so the constructor
 * value never decides which button starts checked.
 */
class SortByDialog(context: Context, private var sortType: Int, private val mListener: SortByListener) :
    Dialog(context),
    CompoundButton.OnCheckedChangeListener {
    private lateinit var tv_cancel: TVCustom
    private lateinit var layout_name: LinearLayout
    private lateinit var rb_name: RadioButton
    private lateinit var layout_size: LinearLayout
    private lateinit var rb_size: RadioButton
    private lateinit var layout_date_modified: LinearLayout
    private lateinit var rb_date_modified: RadioButton
    private lateinit var layout_type: LinearLayout
    private lateinit var rb_type: RadioButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window!!.setWindowAnimations(R.style.DialogEnterStyle)
        setContentView(R.layout.dialog_sort_by)

        sortType = PreferenceUtils.getSort(context)
        tv_cancel = findViewById(R.id.tv_cancel)
        layout_name = findViewById(R.id.layout_name)
        rb_name = findViewById(R.id.rb_name)
        layout_size = findViewById(R.id.layout_size)
        rb_size = findViewById(R.id.rb_size)
        layout_date_modified = findViewById(R.id.layout_date_modified)
        rb_date_modified = findViewById(R.id.rb_date_modified)
        layout_type = findViewById(R.id.layout_type)
        rb_type = findViewById(R.id.rb_type)
        // Any stored value other than the size, date or type constants, including an unknown one,
        // falls through to the last branch and checks name.
        if (sortType == Constants.SORT_BY_SIZE) {
            /*sort by name*/
            rb_name.isChecked = false
            /*sort by size*/
            rb_size.isChecked = true
            /*sort by date*/
            rb_date_modified.isChecked = false
            /*sort by type*/
            rb_type.isChecked = false
        } else if (sortType == Constants.SORT_BY_DATE) {
            /*sort by name*/
            rb_name.isChecked = false
            /*sort by size*/
            rb_size.isChecked = false
            /*sort by date*/
            rb_date_modified.isChecked = true
            /*sort by type*/
            rb_type.isChecked = false
        }else if (sortType == Constants.SORT_BY_TYPE) {
            /*sort by name*/
            rb_name.isChecked = false
            /*sort by size*/
            rb_size.isChecked = false
            /*sort by date*/
            rb_date_modified.isChecked = false
            /*sort by type*/
            rb_type.isChecked = true
        } else {/*default*/
            /*sort by name*/
            rb_name.isChecked = true
            /*sort by size*/
            rb_size.isChecked = false
            /*sort by date*/
            rb_date_modified.isChecked = false
            /*sort by type*/
            rb_type.isChecked = false
        }

        // The listeners are attached only after the initial state is set. Checking the stored
        // option above therefore fires no callback, so the dialog does not close the moment it
        // opens.
        rb_name.setOnCheckedChangeListener(this)
        rb_size.setOnCheckedChangeListener(this)
        rb_date_modified.setOnCheckedChangeListener(this)
        rb_type.setOnCheckedChangeListener(this)
        // Tapping a row checks its radio button. If that button is already checked, its state does
        // not change and no callback fires, so choosing the current sort again leaves the dialog
        // open.
        layout_name.setOnClickListener{ rb_name.isChecked = true }
        layout_size.setOnClickListener { rb_size.isChecked = true }
        layout_date_modified.setOnClickListener{ rb_date_modified.isChecked = true }
        layout_type.setOnClickListener{ rb_type.isChecked = true }
        tv_cancel.setOnClickListener { dismiss() }
    }

    /**
     * The buttons are not in a RadioGroup, so this handler keeps them exclusive by hand.
     * Unchecking the others calls this method again with isChecked false, and every branch ignores
     * that case. Only the newly checked button leads to a dismiss and a listener call.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when(buttonView!!.id){
            R.id.rb_name -> {
                if (isChecked){
                    rb_size.isChecked = false
                    rb_date_modified.isChecked = false
                    rb_type.isChecked = false

                    dismiss()
                    mListener.onSortByName()
                }
            }
            R.id.rb_size -> {
                if (isChecked){
                    rb_name.isChecked = false
                    rb_date_modified.isChecked = false
                    rb_type.isChecked = false

                    dismiss()
                    mListener.onSortBySize()
                }
            }
            R.id.rb_date_modified -> {
                if (isChecked){
                    rb_name.isChecked = false
                    rb_size.isChecked = false
                    rb_type.isChecked = false

                    dismiss()
                    mListener.onSortByDate()
                }
            }
            // For example, if name is stored and the user taps type, name is cleared and its
            // callback does nothing, the dialog closes, and onSortByType is called exactly once.
            R.id.rb_type -> {
                if (isChecked){
                    rb_name.isChecked = false
                    rb_size.isChecked = false
                    rb_date_modified.isChecked = false

                    dismiss()
                    mListener.onSortByType()
                }
            }
        }
    }
}
