package io.moj.mobile.android.motion.util

import java.lang.ref.WeakReference
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Read-only property delegate holding its value through a WeakReference. Reads return null once
 * the value has been garbage collected (or if it was null to begin with).
 */
class WeakReferenceDelegate<T>(value: T?) : ReadOnlyProperty<Any?, T?> {
    private val reference = WeakReference(value)

    override fun getValue(thisRef: Any?, property: KProperty<*>): T? = reference.get()
}

fun <T> weak(value: T?): WeakReferenceDelegate<T> = WeakReferenceDelegate(value)

@JvmName("weakOf")
fun <T> T.weak(): WeakReferenceDelegate<T> = WeakReferenceDelegate(this)
