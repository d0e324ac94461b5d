/*
 * View model for the splash screen, adding nothing to BaseViewModel.
 */
package com.pelralia.ns.ui

import com.pelralia.ns.base.BaseViewModel

class SplashViewModel : BaseViewModel()
