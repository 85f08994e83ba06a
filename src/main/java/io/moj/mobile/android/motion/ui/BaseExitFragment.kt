package io.moj.mobile.android.motion.ui

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.annotation.MenuRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar

import io.moj.mobile.android.motion.R
import io.moj.mobile.module.utility.android.view.ToolbarUtils
import io.moj.motion.base.core.BaseFragment

/**
 * A screen of a flow the user can only leave as a whole: its toolbar has a close action (the menu
 * of [getFragmentOptionMenuLayout], with the item R.id.close) that calls [onExit]. The subclass's
 * layout ([getFragmentLayout]) holds the toolbar (R.id.toolbar) and is kept in [root].
 */
abstract class BaseExitFragment : BaseFragment(), View.OnClickListener, DialogInterface.OnClickListener {

    protected lateinit var root: View

    @LayoutRes
    abstract fun getFragmentLayout(): Int

    @MenuRes
    abstract fun getFragmentOptionMenuLayout(): Int

    @StringRes
    abstract fun getFragmentTitle(): Int

    /**
     * Whether the toolbar offers back navigation besides the close action.
     */
    open fun isBackEnabled(): Boolean = true

    /**
     * The user closed the flow.
     */
    abstract fun onExit()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        root = inflater.inflate(getFragmentLayout(), container, false)

        root.findViewById<Toolbar>(R.id.toolbar)?.let { toolbar ->
            toolbar.setTitle(getFragmentTitle())
            if (isBackEnabled()) {
                ToolbarUtils.setupBackNavigation(toolbar, R.attr.bodyTextOneColor)
                toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
            }
            toolbar.inflateMenu(getFragmentOptionMenuLayout())
            toolbar.menu.findItem(R.id.close)?.actionView?.setOnClickListener(this)
        }

        return root
    }

    /**
     * Back is consumed while it is not enabled: the close action is then the only way out.
     */
    override fun onBackPressed(): Boolean = !isBackEnabled()

    override fun onClick(v: View) {
        if (v.id == R.id.btn_close) {
            onExit()
        }
    }

    /**
     * The answer of a dialog this screen showed with itself as the listener.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
    }
}
