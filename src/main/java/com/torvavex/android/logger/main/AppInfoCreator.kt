package com.torvavex.android.logger.main
