package com.pelralia.ns.base.viewbinding

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * The root view of the layout the activity set with setContentView (the first child of android.R.id.content).
 */
fun findRootView(activity: Activity): View {
    val contentView = activity.findViewById<ViewGroup>(android.R.id.content)
    return when (contentView.childCount) {
        1 -> contentView.getChildAt(0)
        0 -> throw IllegalStateException("Activity has no content view")
        else -> throw IllegalStateException("More than one view in the activity's content view")
    }
}

/**
 * Binds lazily, on first read, with [viewBinder]; the binding is kept for the life of the activity.
 */
open class ActivityViewBindingProperty<in A : ComponentActivity, out T : ViewBinding>(
    private val viewBinder: (A) -> T
) : ReadOnlyProperty<A, T> {
    private var viewBinding: T? = null

    override fun getValue(thisRef: A, property: KProperty<*>): T {
        return viewBinding ?: viewBinder(thisRef).also { viewBinding = it }
    }
}

/**
 * Binds the fragment's current view with [viewBinder]; a new view (after the old one was destroyed) is bound again.
 */
open class FragmentViewBindingProperty<in F : Fragment, out T : ViewBinding>(
    private val viewBinder: (F) -> T
) : ReadOnlyProperty<F, T> {
    private var viewBinding: T? = null

    override fun getValue(thisRef: F, property: KProperty<*>): T {
        val binding = viewBinding
        if (binding != null && binding.root === thisRef.view) return binding
        return viewBinder(thisRef).also { viewBinding = it }
    }
}

/** `by viewBindingActivity(XxxBinding::bind)`: binds the activity's root view. */
fun <T : ViewBinding> viewBindingActivity(vbFactory: (View) -> T): ActivityViewBindingProperty<ComponentActivity, T> =
    ActivityViewBindingProperty { activity -> vbFactory(findRootView(activity)) }

/** `by viewBindingActivity<XxxBinding>()`: binds the activity's root view with the binding class's static bind(View). */
inline fun <reified T : ViewBinding> viewBindingActivity(): ActivityViewBindingProperty<ComponentActivity, T> {
    val bind = T::class.java.getMethod("bind", View::class.java)
    return viewBindingActivity { view -> bind.invoke(null, view) as T }
}

/** `by viewBindingFragment(XxxBinding::bind)`: binds the fragment's view. */
fun <T : ViewBinding> viewBindingFragment(vbFactory: (View) -> T): FragmentViewBindingProperty<Fragment, T> =
    FragmentViewBindingProperty { fragment -> vbFactory(fragment.requireView()) }
