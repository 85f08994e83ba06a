package io.moj.mobile.module.utility.android.extension

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

/**
 * Sets the title of the hosting AppCompatActivity's support action bar. Does nothing when the
 * fragment is detached or the activity has no support action bar.
 */
fun Fragment.setTitleSupport(title: CharSequence?) {
    (activity as? AppCompatActivity)?.supportActionBar?.title = title
}

/**
 * Sets the subtitle of the hosting AppCompatActivity's support action bar, under the same
 * conditions as setTitleSupport.
 */
fun Fragment.setSubtitle(subtitle: CharSequence?) {
    (activity as? AppCompatActivity)?.supportActionBar?.subtitle = subtitle
}
